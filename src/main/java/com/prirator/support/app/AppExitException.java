/*
 * A checked exception with no fields, thrown by App.Exit to unwind its callers.
 */
package com.prirator.support.app;

public class AppExitException extends Exception {
    private static final long serialVersionUID = 1254753472013292251L;
}
