/*
 * Callback pair a command handler invokes when a named block opens and closes.
 */
package dpp;

/**
 * Command replacement.
 */
public interface Command
{
   void begin (Context context, String[] args) throws ProcessException;

   void end (Context context) throws ProcessException;
}
