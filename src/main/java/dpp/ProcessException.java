package dpp;

/**
 * Error while processing a document. The cause chain tells where it happened, Main prints it
 * indented.
 */
public class ProcessException extends Exception
{
   public ProcessException (String message)
   {
      super (message);
   }

   public ProcessException (String message, Throwable cause)
   {
      super (message, cause);
   }
}
