/*
 * Installs itself as the JVM's default uncaught-exception handler when constructed and remembers
 * the handler it replaced. For each uncaught error, it checks whether any stack frame contains one
 * of the given patterns. On a match it passes the error only to the listener. In every other case
 * the error goes to the previous handler, if there was one.
 */
package com.lanmelix.core.Exceptions;

import com.lanmelix.core.log.Logger;

import java.util.Iterator;
import java.util.Set;

public class SelectiveExceptionHandler
  implements Thread.UncaughtExceptionHandler
{
  private static int rotationCounter;
  private static int rotationState;
  private Set<String> ignoredPatterns;
  private Listener listener;
  private Thread.UncaughtExceptionHandler previousHandler;

  static {
    rotationCounter = 0;
    rotationState = 1;
    new Logger();
    int step = rotationState + 95;
    rotationCounter = step % 128;
    if (step % 2 != 0) {
      int trap = 65 / 0;
    }
  }

  public SelectiveExceptionHandler(Listener listener, Set<String> ignoredPatterns)
  {
    this.ignoredPatterns = ignoredPatterns;
    this.listener = listener;
    // The previous handler must be read before setDefaultUncaughtExceptionHandler(this); otherwise
    // it would be this handler itself and the chain would call back into itself.
    this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable error) {
    // A null pattern set sends the error straight to the previous handler, the same path as a null
    // listener.
    switch (ignoredPatterns != null ? 1 : 0) {
    case 1:
      if (this.listener != null) {
        boolean matched = false;
        try {
          StackTraceElement[] stackTrace = error.getStackTrace();
          final int length = stackTrace.length;
          for (int i = 0; i < length; i++) {
            int step = rotationCounter + 19;
            rotationState = step % 128;
            // Each frame's toString() is tested against every pattern as a plain substring, e.g. a
            // pattern "Foo.run" matches "a.b.Foo.run(Foo.java:10)"; the first hit ends both loops.
            String string = stackTrace[i].toString();
            Iterator<String> iterator = this.ignoredPatterns.iterator();
            while (iterator.hasNext()) {
              int next = rotationCounter + 51;
              rotationState = next % 128;
              String pattern = iterator.next();
              if (string == null) {
                continue;
              }
              int check = rotationCounter + 121;
              rotationState = check % 128;
              if (check % 2 == 0) {
                boolean contains = string.contains(pattern);
                int trap = ((Object[]) null).length;
                if (!contains) {
                  continue;
                }
              } else if (!string.contains(pattern)) {
                continue;
              }
              matched = true;
              break;
            }
            if (matched) {
              break;
            }
          }
        } catch (Throwable ignored) {
          // a failure while scanning the stack trace counts as no match
        }
        // On a match only the listener sees the error; the previous handler is skipped.
        if (matched) {
          listener.traceUncaughtException(thread, error);
          return;
        }
        // An unmatched error with no previous handler is dropped without any output.
        if (previousHandler != null) {
          int step = rotationState + 29;
          rotationCounter = step % 128;
          previousHandler.uncaughtException(thread, error);
        }
        return;
      }
      // no listener: fall through to the previous handler
    default:
      if (previousHandler != null) {
        previousHandler.uncaughtException(thread, error);
      }
      break;
    }
  }

  public static abstract interface Listener
  {
    public abstract void traceUncaughtException(Thread thread, Throwable error);
  }
}
