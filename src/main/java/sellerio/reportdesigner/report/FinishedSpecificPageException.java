/*
 * Declares a checked exception that carries no fields or message of its own.
 */
package sellerio.reportdesigner.report;

public class FinishedSpecificPageException extends Exception
{
}
