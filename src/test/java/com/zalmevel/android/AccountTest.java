/*
 * Robolectric tests of the signed-in user's data: what the first start writes, the subscription
 * switches, when subscription rows listen, the e-mail alert screen and the push token. Each test
 * launches MainActivity through AppTestSupport, changes the database through write and checks it
 * through read under the user's path. Private fields of the Firebase singletons are read by
 * reflection to see subscribed topics and live listeners.
 */
package com.zalmevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Subscriptions, e-mail alerts, the first start and the push token. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {
    /**
     * The eight topics a first start must seed. Each is also expected as a messaging topic in
     * lower case with spaces turned to underscores, e.g. "Compliance Topic 1" becomes
     * compliance_topic_1.
     */
    static final List<String> TOPICS = List.of("Compliance Topic 1", "Compliance Topic 2", "Compliance Topic 3", "Compliance Topic 4",
            "Thought Leadership Topic 1", "Thought Leadership Topic 2", "Thought Leadership Topic 3", "Thought Leadership Topic 4");

    static Set<String> subscribedTopics() throws Exception {
        // Reads the set held in the messaging singleton's private topics field.
        return (Set<String>) field(FirebaseMessaging.getInstance(), "topics");
    }

    static void write(String path, Object value) {
        // A null value removes the node. Idling afterwards lets listeners see the change before
        // the test asserts.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** How many lasting listeners the database replacement holds at exactly that path. */
    static int listeners(String path) throws Exception {
        int count = 0;
        // Compares joined paths, so for "users" a registration at users counts, but one at
        // users/<uid> does not.
        for (Object registration : (List<?>) field(FirebaseDatabase.getInstance(), "registrations")) {
            if (String.join("/", (List<String>) field(registration, "path")).equals(path)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void firstStartSignsInRecordsTheInstallAndSeedsTopicsOnce() throws Exception {
        launch();
        assertNotNull(MainActivity.mUser);
        assertEquals("com.zalmevel.android", read(userPath("InstallInfo/bundleIdentifier")).getValue());
        // lastAccess must read as year-month-day hours:minutes:seconds with a +0000 offset.
        assertTrue(read(userPath("InstallInfo/lastAccess")).getValue(String.class).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\+0000"));

        List<String> keys = new ArrayList<>();
        for (DataSnapshot child : read(userPath("Subscriptions")).getChildren()) {
            keys.add(child.getKey());
        }
        // Children arrive sorted by key. So the expected list, the topics plus the two extra keys,
        // is sorted in natural String order before the lists are compared.
        List<String> expected = new ArrayList<>(TOPICS);
        expected.add("Alerts Enabled");
        expected.add("z_Seeded");
        expected.sort(null);
        assertEquals(expected, keys);
        assertEquals(Set.of("compliance_topic_1", "compliance_topic_2", "compliance_topic_3", "compliance_topic_4",
                "thought_leadership_topic_1", "thought_leadership_topic_2", "thought_leadership_topic_3", "thought_leadership_topic_4"),
                subscribedTopics());

        // A user who already has Subscriptions is not seeded again at the next start.
        write(userPath("Subscriptions/Compliance Topic 1"), null);
        // Clearing only the app's statics, not the Firebase singletons, mimics a new start that
        // still finds the stored Subscriptions.
        MainActivity.database = null;
        MainActivity.mUser = null;
        launch();
        assertNull(read(userPath("Subscriptions/Compliance Topic 1")).getValue());
        assertEquals("enabled", read(userPath("Subscriptions/Compliance Topic 2")).getValue());
    }

    @Test
    public void switchesFollowStoredTopicsAndToggleThem() throws Exception {
        MainActivity activity = launch();
        write(userPath("Subscriptions/Compliance Topic 2"), null);
        write(userPath("Subscriptions/contactEmail"), "me@example.com");
        MainActivityTest.choose(activity, R.id.nav_subscriptions);
        assertEquals("Subscriptions", activity.getTitle());

        List<View> rows = new ArrayList<>();
        for (int i = 0; i < activity.contentListView.getAdapter().getCount(); i++) {
            rows.add(activity.contentListView.getAdapter().getView(i, null, activity.contentListView));
        }
        // Rows fill their switches from the database after getView, so the looper must run before
        // the checks.
        idle();
        // Positions 2 and 3 hold the first two topics, as the title check on row 2 confirms.
        CheckBox topic1 = rows.get(2).findViewById(R.id.checkBoxSubscription);
        CheckBox topic2 = rows.get(3).findViewById(R.id.checkBoxSubscription);
        assertEquals("Compliance Topic 1", ((TextView) rows.get(2).findViewById(R.id.textViewSubscriptionRow)).getText().toString());
        assertTrue(topic1.isChecked());
        assertFalse(topic2.isChecked());

        // Unchecking must remove the stored topic and its messaging subscription, and a freshly
        // bound row must then show it off.
        topic1.performClick();
        idle();
        assertNull(read(userPath("Subscriptions/Compliance Topic 1")).getValue());
        assertFalse(subscribedTopics().contains("compliance_topic_1"));
        View rebound = activity.contentListView.getAdapter().getView(2, null, activity.contentListView);
        assertFalse(((CheckBox) rebound.findViewById(R.id.checkBoxSubscription)).isChecked());
        topic2.performClick();
        idle();
        assertEquals("enabled", read(userPath("Subscriptions/Compliance Topic 2")).getValue());
        assertTrue(subscribedTopics().contains("compliance_topic_2"));

        // Row 6 shows the stored contact e-mail, and clicking it must open the e-mail alert
        // screen.
        View email = rows.get(6);
        assertEquals("me@example.com", ((TextView) email.findViewById(R.id.textViewSubtitle)).getText().toString());
        email.performClick();
        assertEquals(EmailAlertActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscriptionRowsListenOnlyWhileOnScreen() throws Exception {
        MainActivity activity = launch();
        MainActivityTest.choose(activity, R.id.nav_subscriptions);
        // Rows must be laid out for their listeners to exist. Switching to another screen must
        // leave no listener at users.
        assertTrue(activity.contentListView.getChildCount() > 0);
        assertTrue(listeners("users") > 0);
        MainActivityTest.choose(activity, R.id.nav_about);
        assertEquals(0, listeners("users"));
    }

    @Test
    public void emailAlertsLoadTheContactAndSaveItOnBack() {
        launch();
        write(userPath("Subscriptions/contactEmail"), "me@example.com");
        write(userPath("Subscriptions/contactCompany"), "Acme");
        EmailAlertActivity alerts = start(EmailAlertActivity.class, new Intent());
        EditText first = alerts.findViewById(R.id.editText);
        EditText email = alerts.findViewById(R.id.editText5);
        CheckBox box = alerts.findViewById(R.id.checkBox);
        assertEquals("me@example.com", email.getText().toString());
        assertEquals("Acme", ((EditText) alerts.findViewById(R.id.editText4)).getText().toString());
        // Unchecked because enableEmailAlerts was never written.
        assertFalse(box.isChecked());

        // What is typed stays while the box writes at once.
        first.setText("Ann");
        // The e-mail is emptied so that Back can show an empty field is removed rather than
        // stored.
        email.setText("");
        box.performClick();
        idle();
        assertEquals("enabled", read(userPath("Subscriptions/enableEmailAlerts")).getValue());
        box.performClick();
        idle();
        assertNull(read(userPath("Subscriptions/enableEmailAlerts")).getValue());

        // Back must store the typed first name, remove the emptied e-mail, leave the untouched
        // company as it was and finish the screen.
        alerts.onBackPressed();
        idle();
        assertEquals("Ann", read(userPath("Subscriptions/contactFirstName")).getValue());
        assertNull(read(userPath("Subscriptions/contactEmail")).getValue());
        assertEquals("Acme", read(userPath("Subscriptions/contactCompany")).getValue());
        assertTrue(alerts.isFinishing());
    }

    @Test
    public void tokenRefreshIsStoredAndWrittenAgainOnEachDrawerChoice() {
        MainActivity activity = launch();
        // Starts the token service as the INSTANCE_ID_EVENT would, after which the refreshed token
        // must be stored under InstallInfo/fcmToken.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        idle();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, read(userPath("InstallInfo/fcmToken")).getValue());

        // Erasing the stored token and then choosing any drawer item shows that each choice writes
        // it again.
        write(userPath("InstallInfo/fcmToken"), null);
        MainActivityTest.choose(activity, R.id.nav_about);
        assertEquals(token, read(userPath("InstallInfo/fcmToken")).getValue());
    }
}
