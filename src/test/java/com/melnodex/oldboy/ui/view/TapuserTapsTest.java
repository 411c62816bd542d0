/*
 * Robolectric test that walks from a signed-in user's profile screen to the profile editor. The
 * profile activity is built from the intent that UserDetailActivity.start records on the
 * application, and the editor is built from the intent the profile starts when its head image is
 * clicked. The name shown on each screen ties the two together.
 */
package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.ui.view.user.EditUserInfoActivity;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Taps on the profile screen do what the app sets out to do. */
@RunWith(RobolectricTestRunner.class)
public class TapuserTapsTest {

    @After
    public void signOut() {
        StandInUser.signOut();
    }

    @Test
    public void tappingTheOwnAvatarOpensTheProfileEditorWithASharedHead() {
        // The returned user is the one whose profile is opened; logging out happens in signOut
        // after the test.
        UserBean user = StandInUser.logIn(false);
        UserDetailActivity.start(RuntimeEnvironment.getApplication(), user);
        // start is called with the application context, so the started intent is recorded on the
        // application's shadow, not on an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The title fills in asynchronously, so the assertion needs waitFor to report that the
        // condition came to hold; a false result fails the test.
        assertTrue(StandInUser.waitFor(() -> "戏迷小王".contentEquals(((TextView) profile.findViewById(R.id.title_name_tv)).getText())));
        profile.findViewById(R.id.user_head_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The click on the head image starts the editor from the profile activity, so the intent
        // is read from that activity's shadow.
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), next.getComponent().getClassName());
        EditUserInfoActivity editor = Robolectric.buildActivity(EditUserInfoActivity.class, next).setup().get();
        // the page shows the server's record of suid 1001 (userinfo), which the editor starts from
        assertEquals("戏迷小王", ((EditText) editor.findViewById(R.id.nickname_et)).getText().toString());
    }
}
