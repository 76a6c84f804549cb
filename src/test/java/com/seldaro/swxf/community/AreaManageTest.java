/*
 * Tests for managing a community area that mix screen steps with direct requests. Users are
 * registered and logins switched, and HttpHelper calls are run through call() for whoever is
 * logged in. Results are checked on screens and through the steward list request. Order decides
 * who acts: each register or login makes that user the author of the following requests and
 * screens.
 */
package com.seldaro.swxf.community;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import CSProtocol.CSProto;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.HttpHelper;

import org.junit.Test;

import static com.seldaro.swxf.community.AskTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Managing an area: applying to be steward or expert, reviewing and deciding applications, removing stewards, info screens. */
public class AreaManageTest extends CommunityTest {

    /** The logged-in user applies to be steward of GAME through the app's request. */
    static void applyForSteward(String reason) throws Exception {
        // Acts for whoever registered or logged in last; the QQ number given here is the one the
        // host's agree screen later shows.
        call(h -> HttpHelper.applyToBeManager(h, GAME, "123456789", reason, CSProto.eGamePosition.GAME_POSITION_STEWARD));
    }

    /** Whether uid is a steward of GAME, as the app's steward list request answers. */
    static boolean steward(int uid) throws Exception {
        CSProto.GameGetStewardListSC l = (CSProto.GameGetStewardListSC) call(h -> HttpHelper.getManagerManageList(h, GAME));
        // True when any listed user id equals uid; an empty list gives false.
        return l.getItemsList().stream().anyMatch(i -> i.getUserInfo().getUserId() == uid);
    }

    /** From the members tab, the host's manage screen; returns it showing its review page. */
    static Activity manage(MainActivity a) throws Exception {
        // Tab 3 of the community page is the members tab; the manage button is waited for before
        // it is clicked.
        View members = community(a, 3);
        assertTrue(waitFor(() -> members.findViewById(R.id.areaManage).isShown(), WAIT));
        members.findViewById(R.id.areaManage).performClick();
        Activity m = next(a);
        // The extra idle lets the review page load its list before the caller reads it.
        idle(1000);
        return m;
    }

    @Test
    public void appliesToBeStewardAndHostSeesIt() throws Exception {
        MainActivity a = startApp(false);
        String host = register();
        becomeHost(host);
        // Registering again leaves me as the current login, so the application below is made by
        // me, not the host.
        String me = register();
        View members = community(a, 3);
        members.findViewById(R.id.managerApply).performClick();
        Activity apply = next(a);
        ((EditText) apply.findViewById(R.id.inputReason)).setText("每天都在线");
        ((EditText) apply.findViewById(R.id.qqNum)).setText("12345678");
        apply.findViewById(R.id.submit).performClick();
        assertTrue(waitFor(() -> apply.findViewById(R.id.applySuc).isShown(), WAIT));
        assertTrue(shows(apply, "星域先锋"));

        login(host);
        // A fresh start after switching to the host, so the members tab reflects the host's login.
        Activity m = manage(startApp(false));
        assertTrue(listed(m.getWindow().getDecorView(), me));
    }

    @Test
    public void shortQqIsRefused() throws Exception {
        MainActivity a = startApp(false);
        register();
        View members = community(a, 3);
        members.findViewById(R.id.managerApply).performClick();
        Activity apply = next(a);
        ((EditText) apply.findViewById(R.id.inputReason)).setText("想帮忙");
        ((EditText) apply.findViewById(R.id.qqNum)).setText("1234");
        apply.findViewById(R.id.submit).performClick();
        // A four-digit QQ is refused with a toast, and the success view stays hidden; eight digits
        // passed above.
        assertEquals(str(R.string.not_empty_user_user_qq), toast());
        assertFalse(apply.findViewById(R.id.applySuc).isShown());
    }

    @Test
    public void hostAgreesToOneApplicationAndRefusesAnother() throws Exception {
        MainActivity a = startApp(false);
        String host = register();
        becomeHost(host);
        String yes = register();
        // me() is read right after registering, so yesId is this applicant's id for the final
        // steward check.
        int yesId = me();
        applyForSteward("我来管");
        String no = register();
        applyForSteward("我也来");
        login(host);
        Activity m = manage(a);
        View review = m.getWindow().getDecorView();
        assertTrue(listed(review, yes));
        tap(review, no);
        Activity refuse = next(m);
        assertTrue(shows(refuse, "我也来"));
        refuse.findViewById(R.id.refuse).performClick();
        // After refusing, the same screen shows the refused status.
        assertTrue(shows(refuse, str(R.string.apply_refused)));

        tap(review, yes);
        Activity agree = next(m);
        assertTrue(shows(agree, "123456789"));
        agree.findViewById(R.id.agree).performClick();
        // Agreeing starts another screen, which is awaited and must show the approved user.
        Activity done = awaitNext(agree);
        assertTrue(shows(done, yes));
        assertTrue(steward(yesId));
    }

    @Test
    public void hostRemovesSteward() throws Exception {
        MainActivity a = startApp(false);
        String host = register();
        becomeHost(host);
        String steward = register();
        int stewardId = me();
        applyForSteward("想做管家");
        login(host);
        // The application is approved by request, not by screen: item 0 of the pending list is the
        // only application made.
        CSProto.GameGetApplicationListSC l = (CSProto.GameGetApplicationListSC) call(h -> HttpHelper.getManagerCheckList(h, GAME,
                CSProto.eSlide.SLIDE_DOWN, null, null, CSProto.eApplyStatus.APPLY_STATUS_PENDING));
        call(h -> HttpHelper.setManagerStatus(h, l.getItems(0).getId(), GAME, CSProto.eApplyStatus.APPLY_STATUS_APPROVED));
        login(steward);
        assertFalse(manage(startApp(false)).findViewById(R.id.indicator).isShown()); // a steward has no review tab
        login(host);
        Activity m = manage(a);
        tap(m, "管家");
        // After tapping the steward tab, child 1 of the pager is taken as the steward page.
        View stewards = ((android.support.v4.view.ViewPager) m.findViewById(R.id.pager)).getChildAt(1);
        assertTrue(listed(stewards, steward));
        AreaTest.rowOf(stewards, steward).findViewById(R.id.cancle).performClick();
        // confirm() accepts the dialog that removal opens.
        confirm();
        assertTrue(toasted(R.string.cancle_manager_suc));
        assertFalse(steward(stewardId));
    }

    @Test
    public void appliesToBeExpert() throws Exception {
        MainActivity a = startApp(false);
        register();
        View members = community(a, 3);
        members.findViewById(R.id.activeexpert).performClick();
        members.findViewById(R.id.applyExpert).performClick();
        Activity apply = next(a);
        String why = unique("我擅长据点战");
        ((EditText) apply.findViewById(R.id.edtContent)).setText(why);
        ((EditText) apply.findViewById(R.id.edtQQ)).setText("87654321");
        apply.findViewById(R.id.tvRight).performClick();
        // The toast checked is bbs_detail_apply_err, yet the text still reaches the server as
        // feedback, which is checked next.
        assertEquals(str(R.string.bbs_detail_apply_err), toast());
        // unique() makes the text distinct, so the match finds this run's feedback entry only.
        assertTrue(waitFor(() -> server.account.feedbacks.stream().anyMatch(f -> f.getOpinion().equals(why)), WAIT));
    }

    @Test
    public void showsAreaDescription() throws Exception {
        MainActivity a = startApp(false);
        register();
        View members = community(a, 3);
        members.findViewById(R.id.expression).performClick();
        Activity info = next(a);
        assertTrue(info.findViewById(R.id.dzb).isShown());
    }
}
