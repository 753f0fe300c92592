// Stand-in for room-rxjava2's RxRoom (RxJava 2): createSingle runs the generated query's Callable for each
// subscriber; its result is the Single's value and whatever it throws (e.g. EmptyResultSetException) its error.
package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Single;

public class RxRoom {

    private RxRoom() {
    }

    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
