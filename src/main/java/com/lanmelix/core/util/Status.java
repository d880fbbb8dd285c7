/*
 * States of a task, from initialization through pending and running to success or error.
 */
package com.lanmelix.core.util;

public enum Status {
    Initialize,
    Pending,
    Running,
    FinishedSuccessfully,
    FinishedWithError
}
