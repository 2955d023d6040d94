// Stand-in for RxPaper2's RxPaperBook (the library is not served by any registry here).
// Own code, written from the app's callers: the default Paper book, read and written on the given scheduler.
package com.pacoworks.rxpaper2;

import android.content.Context;

import io.paperdb.Book;
import io.paperdb.Paper;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public class RxPaperBook {
    private final Book book;
    private final Scheduler scheduler;

    private RxPaperBook(Scheduler scheduler) {
        this.book = Paper.book();
        this.scheduler = scheduler;
    }

    public static void init(Context context) {
        Paper.init(context);
    }

    public static RxPaperBook with(Scheduler scheduler) {
        return new RxPaperBook(scheduler);
    }

    /** Fails with NoSuchElementException when the key holds nothing. */
    public <T> Single<T> read(final String key) {
        return Single.fromCallable(() -> {
            T value = book.read(key);
            if (value == null) throw new java.util.NoSuchElementException(key);
            return value;
        }).subscribeOn(scheduler);
    }

    public <T> Completable write(final String key, final T value) {
        return Completable.fromAction(() -> book.write(key, value)).subscribeOn(scheduler);
    }

    public Completable destroy() {
        return Completable.fromAction(book::destroy).subscribeOn(scheduler);
    }
}
