/*
 * Shared helpers for the Robolectric tests. They reset static state before each test, start
 * activities and follow the ones they ask for, and drain the main looper. They also read list rows
 * as text, read and write the database, and reach private fields by reflection. The helpers that
 * act idle the main looper afterwards, so callers can assert straight away.
 */
package com.zalmevel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts each test on a fresh process state: the app's statics and the stubs' singletons. */
public abstract class AppTestSupport {
    @Before
    public void freshProcess() throws Exception {
        // Clears the static instance field of each Firebase class by reflection, with a null owner
        // because the field is static. It also clears the app's statics, so nothing from an
        // earlier test is seen.
        for (Class<?> stub : new Class<?>[] {FirebaseDatabase.class, FirebaseAuth.class, FirebaseMessaging.class, FirebaseStorage.class}) {
            setField(stub, null, "instance", null);
        }
        MainActivity.database = null;
        MainActivity.mUser = null;
        MainActivity.childNavigationStack = null;
        MainActivity.homeActivity = null;
        StoredBookmarks.bookmarks = null;
        MyFirebaseInstanceIDService.refreshedToken = null;
    }

    static MainActivity launch() {
        return start(MainActivity.class, new Intent());
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; idling
        // then runs the work it posted.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** Starts the activity that the given one asked for last. */
    static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity hands each started intent out once. The same intent, extras
        // included, starts the next activity; if nothing was started, next is null here.
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's slide run to its end. */
    static void settle(DrawerLayout drawer) {
        // Advances the clock by a second so the slide can finish, then computeScroll lets the
        // drawer apply where its scroll has got to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    /** The texts of each row, as the list's adapter draws them. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives no rows. Each row is a fresh view, not a recycled one, and its
        // nonempty texts are joined; e.g. a title "A", an empty subtitle and a button "B" give "A
        // | B".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(adapter.getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    static void collect(View view, List<String> texts) {
        // Visits depth first in child order. Buttons are TextViews, so their labels are collected
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The database replacement's value at path, as a listener would read it. */
    static DataSnapshot read(String path) {
        // An array holds the snapshot because the anonymous listener can only write through a
        // final variable. Idling delivers it, and the result stays null if nothing was delivered.
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result[0];
    }

    static String userPath(String rest) {
        // Needs MainActivity.mUser, so it works only after launch has set the user.
        return "users/" + MainActivity.mUser.getUid() + "/" + rest;
    }

    static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared by the object's own runtime class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
