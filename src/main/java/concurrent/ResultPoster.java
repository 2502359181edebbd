/*
 * Runs the Callable on whichever thread calls run, then posts a ResultRunnable holding the
 * callback and the result to the Handler, so the hand-off happens on the Handler's thread.
 */
package concurrent;

import a0.ResultCallback;

import android.os.Handler;

import java.util.concurrent.Callable;

final class ResultPoster implements Runnable {

   private Callable callable;
   private ResultCallback callback;
   private Handler handler;

   ResultPoster(Handler handler, Callable callable, ResultCallback callback){
      this.callable = callable;
      this.callback = callback;
      this.handler = handler;
   }

    @Override
    public final void run() {
       Object res = null;
       try {
          res = callable.call();
       }
       catch(Exception ex){
          // a failed call posts a null result
       }

       // Posted even after an exception, with null as the result.
       this.handler.post(new ResultRunnable(this.callback, res));
    }
}
