/*
 * Runs the designer application end to end under Robolectric against the live backend. A freshly
 * registered user opens the intro screen from the Mine tab and walks the five fragment pages of
 * AskForNewActivity's pager, with city and photo picks answered by faked activity results. The
 * first test then reads the stored application back from the backend, checks each field, and
 * checks that the Mine row now only shows a toast. The second test feeds each page missing or
 * invalid input and checks each refusal in turn. Both tests must set `ask` before any helper runs,
 * since the helpers read it.
 */
package com.lordenor.buildhome;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovex.simagepicker.PickerActivity;
import com.elvovex.simagepicker.SImagePicker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.ui.activitys.AskForActivity;
import com.lordenor.buildhome.ui.activitys.AskForNewActivity;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.fragment.AskForFiveFragment;
import com.lordenor.buildhome.ui.fragment.AskForFourFragment;
import com.lordenor.buildhome.ui.fragment.AskForOneFragment;
import com.lordenor.buildhome.ui.fragment.AskForThreeFragment;
import com.lordenor.buildhome.ui.fragment.AskForTwoFragment;
import com.lordenor.buildhome.utils.Md5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user applies as a designer through the five-step wizard. */
public class DesignerApplyTest extends AppTestCase {
    /**
     * The wizard activity under test, read by page, pickCity and upload; each test assigns it
     * before calling them.
     */
    private AskForNewActivity ask;

    @Test
    public void userAppliesThroughTheFiveSteps() throws Exception {
        // A fresh account has no application yet, so the Mine row below starts the intro screen
        // instead of showing the review toast checked at the end.
        UserModel user = newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        idle();
        main.findViewById(R.id.mine_layout_cwsjs).performClick();
        // Robolectric records started activities without launching them, so the test pops the
        // recorded intent and builds the next screen from it.
        Intent toIntro = shadowOf(main).getNextStartedActivity();
        assertEquals(AskForActivity.class.getName(), toIntro.getComponent().getClassName());
        AskForActivity intro = Robolectric.buildActivity(AskForActivity.class, toIntro).setup().get();
        ImageView image = intro.findViewById(R.id.image);
        waitUntil("the intro image", () -> image.getDrawable() != null);
        intro.findViewById(R.id.next_btn).performClick();
        ask = Robolectric.buildActivity(AskForNewActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();

        // Choosing this identity is what the backend later stores as isCompany "1".
        View one = page(AskForOneFragment.class);
        one.findViewById(R.id.ids_personal).performClick();
        next(one);
        View two = page(AskForTwoFragment.class);
        ((EditText) two.findViewById(R.id.name_edit)).setText("王设计");
        // City id 5 is the value checked in the stored cityId further down.
        pickCity(two, 5, "杭州");
        // Three uploads is the least page two accepts; the second test shows one photo being
        // refused.
        for (int i = 0; i < 3; i++) {
            upload(two, i);
        }
        next(two);
        // Waits for the flow list, so the taps below hit rows that the dictionary request has
        // filled.
        View three = dictionary(AskForThreeFragment.class, R.id.quanwuListView);
        ((EditText) three.findViewById(R.id.et_price_min)).setText("100");
        ((EditText) three.findViewById(R.id.et_price_max)).setText("300");
        tap(three, R.id.quanwuListView, 0);
        // Adds a custom flow through the dialog; it is appended after the dictionary rows.
        three.findViewById(R.id.add_quanwu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_edit)).setText("方案汇报");
        dialog.findViewById(R.id.ok).performClick();
        AdapterView<?> flows = three.findViewById(R.id.quanwuListView);
        // The count reaches seven only once the added flow is in, so the dictionary gave six rows
        // and the new one sits at position 6, which is tapped next.
        waitUntil("the added flow", () -> flows.getAdapter().getCount() == 7);
        tap(three, R.id.quanwuListView, 6);
        next(three);
        View four = dictionary(AskForFourFragment.class, R.id.quanwuListView);
        // With page three filled, show_text lets page four pass empty; the second test skips page
        // three and gets a refusal here instead.
        four.findViewById(R.id.show_text).performClick();
        idle();
        View five = dictionary(AskForFiveFragment.class, R.id.directionGridView);
        // Positions 0 and 3 come back as directionstring "1,4", and style position 1 as
        // stylestring "2", so each is stored as position plus one.
        tap(five, R.id.directionGridView, 0);
        tap(five, R.id.directionGridView, 3);
        tap(five, R.id.styleGridView, 1);
        five.findViewById(R.id.next_btn).performClick();
        // A successful submit finishes the wizard activity, which is what ends the wait.
        waitUntil("the submit", ask::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // Reads the application back from the backend with the new user's token.
        JsonObject stored = post("/api/Users/GetDesignerCheck", "token", user.token).getAsJsonObject("data").getAsJsonObject("model");
        assertEquals("1", stored.get("isCompany").getAsString());
        assertEquals("王设计", stored.get("realName").getAsString());
        assertEquals("5", stored.get("cityId").getAsString());
        // The three covers are stored as one comma-joined string of uploaded-file URLs under the
        // app host.
        assertEquals(3, stored.get("images").getAsString().split(",").length);
        assertTrue(stored.get("images").getAsString().startsWith(App.getHost() + "/files/"));
        // tongchengjson holds a JSON document as a string, so it is parsed a second time.
        JsonObject whole = new Gson().fromJson(stored.get("tongchengjson").getAsString(), JsonObject.class);
        assertEquals("100-300", whole.get("priceLevel").getAsString());
        // The selected first dictionary flow and the added one are stored joined by a vertical
        // bar.
        assertEquals("上门量房|方案汇报", whole.get("serviceFlow").getAsString());
        assertEquals("1,4", stored.get("directionstring").getAsString());
        assertEquals("2", stored.get("stylestring").getAsString());

        // Clears earlier recorded starts so the null check below reflects only this click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.mine_layout_cwsjs).performClick();
        assertEquals("您的认证信息正在审核，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eachStepRefusesIncompleteInput() throws Exception {
        newUser();
        // Built without an intent, straight onto the wizard, bypassing the intro screen.
        ask = Robolectric.buildActivity(AskForNewActivity.class).setup().get();
        View one = page(AskForOneFragment.class);
        // Next stays disabled until an identity is picked.
        assertFalse(one.findViewById(R.id.next_btn).isEnabled());
        one.findViewById(R.id.ids_company).performClick();
        next(one);

        View two = page(AskForTwoFragment.class);
        next(two);
        // An empty name shows the hint below the field, and typing a name hides it again.
        assertEquals(View.VISIBLE, two.findViewById(R.id.name_show_text).getVisibility());
        ((EditText) two.findViewById(R.id.name_edit)).setText("李设计");
        assertEquals(View.GONE, two.findViewById(R.id.name_show_text).getVisibility());
        next(two);
        assertEquals(View.VISIBLE, two.findViewById(R.id.city_show_text).getVisibility());
        pickCity(two, 1, "北京");
        // Name and city are now set, so the missing cover photos are the next refusal.
        assertToast(two, "请选择封面展示图");
        upload(two, 0);
        assertToast(two, "封面展示图不能少于3张");
        // After the refusal the pager is still on the second page.
        assertEquals(1, ((ViewPager) ask.findViewById(R.id.viewPger)).getCurrentItem());
        upload(two, 1);
        upload(two, 2);
        next(two);

        View three = dictionary(AskForThreeFragment.class, R.id.quanwuListView);
        // The price checks come in order: 300 with no maximum, then 300 to 100 (maximum below
        // minimum), then "." (not a number), then 300 to 500 passes on to the missing flow.
        assertToast(three, "请输入最低价");
        ((EditText) three.findViewById(R.id.et_price_min)).setText("300");
        assertToast(three, "请输入最高价");
        ((EditText) three.findViewById(R.id.et_price_max)).setText("100");
        assertToast(three, "最高价不能低于最低价");
        ((EditText) three.findViewById(R.id.et_price_max)).setText(".");
        assertToast(three, "请输入正确的价格");
        ((EditText) three.findViewById(R.id.et_price_max)).setText("500");
        assertToast(three, "请选择设计流程");
        three.findViewById(R.id.add_quanwu).performClick();
        // Confirming the dialog with no text is refused, and the dialog is closed by hand
        // afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("请输入服务流程", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // Skips page three without its prices being kept.
        three.findViewById(R.id.show_text).performClick();
        idle();

        View four = dictionary(AskForFourFragment.class, R.id.quanwuListView);
        four.findViewById(R.id.show_text).performClick();
        idle();
        assertEquals("全屋与软装至少填写一项", ShadowToast.getTextOfLatestToast());
        ((EditText) four.findViewById(R.id.et_price_min)).setText("200");
        ((EditText) four.findViewById(R.id.et_price_max)).setText("200");
        tap(four, R.id.quanwuListView, 1);
        next(four);

        View five = dictionary(AskForFiveFragment.class, R.id.directionGridView);
        assertToast(five, "请选择你擅长的设计方向");
        // Taps all six directions; the sixth row's icon is read back below.
        for (int i = 0; i < 6; i++) {
            tap(five, R.id.directionGridView, i);
        }
        AdapterView<?> directions = five.findViewById(R.id.directionGridView);
        // A fresh row view from the adapter shows the item's current state; the shadow reports
        // which drawable resource built its icon.
        ImageView sixth = directions.getAdapter().getView(5, null, directions).findViewById(R.id.icon);
        assertEquals(R.drawable.sqrz_xkdx01_icon, shadowOf(sixth.getDrawable()).getCreatedFromResId());
        assertToast(five, "请选择你擅长的设计风格");
        // The missing style keeps the pager on its last page with the activity still open.
        assertEquals(4, ((ViewPager) ask.findViewById(R.id.viewPger)).getCurrentItem());
        assertFalse(ask.isFinishing());
    }

    /** Registers a new account through the backend and logs it in. */
    private static UserModel newUser() throws Exception {
        // "137" plus eight digits from the microsecond clock, zero-padded: 12345 µs gives
        // "13700012345", so each run normally registers a new number.
        String phone = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        post("/api/Users/UserRegister", "phone", phone, "password", Md5Util.Md5(PASSWORD + "zhujia"));
        return loginAs(phone);
    }

    /** The view of the wizard page of this class, once the pager has made it. */
    private View page(Class<? extends Fragment> type) {
        // A one-element array lets the lambda hand the fragment out.
        Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> {
            // Scans every fragment the manager holds; when several match, the last one wins.
            for (Fragment f : ask.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    found[0] = f;
                }
            }
            // Also waits for the view, since a fragment exists before its view is created.
            return found[0] != null && found[0].getView() != null;
        });
        return found[0].getView();
    }

    /** The page, once its dictionary list from GetDesignerCheckDictionaryData is shown. */
    private View dictionary(Class<? extends Fragment> type, int listId) {
        View page = page(type);
        AdapterView<?> list = page.findViewById(listId);
        // A non-empty adapter means the dictionary answer has arrived and been bound.
        waitUntil("the dictionary of " + type.getSimpleName(), () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return page;
    }

    private static void next(View page) {
        page.findViewById(R.id.next_btn).performClick();
        idle();
    }

    private static void assertToast(View page, String expected) {
        // Clearing first means a toast left from an earlier step cannot satisfy the check.
        ShadowToast.reset();
        next(page);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static void tap(View page, int listId, int position) {
        AdapterView<?> list = page.findViewById(listId);
        // Passing a null view and id 0 still reaches the list's item-click listener at that
        // position.
        list.performItemClick(null, position, 0);
    }

    /** Taps the city row; CitiesActivity (its own job) answers with the city a tap there returns. */
    private void pickCity(View two, int cityId, String cityName) {
        // Checks that the city row starts CitiesActivity, then answers it with a result instead of
        // running that screen.
        two.findViewById(R.id.city_sel).performClick();
        Intent cities = shadowOf(ask).getNextStartedActivity();
        assertEquals(CitiesActivity.class.getName(), cities.getComponent().getClassName());
        CityModel city = new CityModel();
        city.setCityId(cityId);
        city.setCityName(cityName);
        // The city comes back as JSON under "data" with request code 100, the shape the page's
        // result handler reads.
        shadowOf(ask).receiveResult(cities, 100, new Intent().putExtra("data", new Gson().toJson(city)));
        idle();
        assertEquals(cityName, ((TextView) two.findViewById(R.id.city_text)).getText().toString());
    }

    /** Taps a cover slot and waits until the photo is uploaded into it. */
    private void upload(View two, int slot) throws Exception {
        // Read permission is granted first so the tap starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(two, R.id.photoGridView, slot);
        Intent picker = shadowOf(ask).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        // Writes a real 60×40 PNG in the app's files dir, so the upload sends actual image bytes.
        File file = new File(ask.getFilesDir(), "cover" + slot + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's gallery has no photos under Robolectric: hand back what it returns for a chosen file.
        shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                SImagePicker.EXTRA_RESULT_SELECTION, new ArrayList<>(Collections.singletonList(file.getPath()))));
        AdapterView<?> grid = two.findViewById(R.id.photoGridView);
        // The delete icon appears on a slot only once it holds a photo, so its visibility marks
        // the upload as done.
        waitUntil("cover " + slot, () -> grid.getAdapter().getView(slot, null, grid)
                .findViewById(R.id.del_icon).getVisibility() == View.VISIBLE);
    }
}
