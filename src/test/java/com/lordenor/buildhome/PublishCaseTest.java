/*
 * Robolectric tests that walk the app's case editor from start to finish and then check the result
 * against the backend through post calls. A designer publishes a whole-house case, saves a draft
 * and edits it from the drafts list, and the editor's checks are tested one field at a time. The
 * tests share one field, house, which holds the editor screen. The fragment, jpeg, fillCover and
 * addItem helpers all read that field, so each test must build the editor before it calls them.
 * Each screen the editor opens is built from the intent it started, driven, and then handed back
 * through returnTo.
 */
package com.lordenor.buildhome;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.elvovex.simagepicker.PickerActivity;
import com.elvovex.simagepicker.SImagePicker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.ui.activitys.CaseDraftsAvtivity;
import com.lordenor.buildhome.ui.activitys.CaseHouseActivity;
import com.lordenor.buildhome.ui.activitys.CaseHouseItemActivity;
import com.lordenor.buildhome.ui.activitys.CaseHouseItemEditActivity;
import com.lordenor.buildhome.ui.activitys.CaseMainActivity;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.activitys.CropActivity;
import com.lordenor.buildhome.ui.activitys.CropShowListActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.activitys.TitleEditActivity;
import com.lordenor.buildhome.ui.fragment.CaseHouseFmFragment;
import com.lordenor.buildhome.ui.fragment.CaseHouseZwFragment;
import com.lordenor.buildhome.webLib.activity.AppletActivity;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The designer publishes a whole-house case, keeps one as a draft, and the editor's checks. */
public class PublishCaseTest extends AppTestCase {
    /**
     * The editor screen the current test drives. Each test assigns it before it uses any helper,
     * and the draft test assigns it again when it reopens the draft.
     */
    private CaseHouseActivity house;

    /**
     * Runs before each test. It logs in with DESIGNER_PHONE and grants both storage permissions on
     * the application shadow before any screen is built.
     */
    @Before
    public void designer() throws Exception {
        loginAs(DESIGNER_PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Goes from the main screen to the case menu and then to the editor, fills the whole form,
     * previews and publishes, and then looks up the stored case on the server.
     */
    @Test
    public void designerPublishesACaseWithOneSpaceAndOnePhoto() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_publish).performClick();
        // Builds each screen from the intent the previous screen started, so the new screen
        // receives the extras that screen put on it.
        CaseMainActivity menu = Robolectric.buildActivity(CaseMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sjs_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.zxxq_layout).getVisibility());
        menu.findViewById(R.id.zwal_layout).performClick();
        house = Robolectric.buildActivity(CaseHouseActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        // The nanoTime suffix gives each run its own title, so the keyword search below finds the
        // case from this run and not one left by an earlier run.
        String title = "整屋发布" + System.nanoTime();
        fillCover(title);
        house.findViewById(R.id.layout_zw).performClick();
        View zw = fragment(CaseHouseZwFragment.class).getView();
        zw.findViewById(R.id.head_layout).performClick();
        // Clicking the head row starts the text editor. The entered text comes back through
        // returnTo and shows up in head_text.
        Intent toTalk = shadowOf(house).getNextStartedActivity();
        TitleEditActivity talk = Robolectric.buildActivity(TitleEditActivity.class, toTalk).setup().get();
        ((EditText) talk.findViewById(R.id.et_content)).setText("采光是这套房子的重点");
        talk.findViewById(R.id.submit_text).performClick();
        returnTo(house, toTalk, talk);
        assertEquals("采光是这套房子的重点", ((TextView) zw.findViewById(R.id.head_text)).getText().toString());
        // Room 2 maps to rooms row 3 because addItem adds one to it. The crop flag is true, so the
        // photo is cropped to 1:1 before the upload.
        String photo = addItem(2, "客厅全景", true);

        house.findViewById(R.id.show_text).performClick();
        Intent preview = shadowOf(house).getNextStartedActivity();
        assertEquals(AppletActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("url").endsWith("/pages/release/perview"));
        // Preview data must be the same string in the BuildHome preferences and in the intent's
        // data extra.
        String previewData = house.getSharedPreferences("BuildHome", Context.MODE_PRIVATE).getString("previewData", "");
        assertEquals(previewData, preview.getStringExtra("data"));
        JsonObject previewed = new Gson().fromJson(previewData, JsonObject.class);
        assertEquals(title, previewed.get("title").getAsString());
        // The contents field holds JSON inside a string. It is parsed and compared as a tree with
        // space(photo), so spacing in the text does not matter.
        assertEquals(space(photo), JsonParser.parseString(previewed.get("contents").getAsString()));
        // Downloads the uploaded photo. The 80x60 JPEG from jpeg() cropped to 1:1 keeps its
        // shorter side, which gives 60x60.
        BufferedImage uploaded = ImageIO.read(new URL(photo));
        assertEquals("the 1:1 crop of the 80x60 photo", 60, uploaded.getWidth());
        assertEquals(60, uploaded.getHeight());

        house.findViewById(R.id.submit_text).performClick();
        // Publishing asks for confirmation in a dialog, and its ok button sends the case.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitUntil("the publish", house::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(house).getNextStartedActivity().getStringExtra("url").endsWith("/pages/person/myCase"));

        // Searches by the unique title and takes the first hit in the list.
        JsonObject found = post("/api/Home/GetCaseList", "pageIndex", "1", "pageSize", "10",
                "typeJson", "{\"keyWord\":\"" + title + "\"}").getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("采光是这套房子的重点", found.get("contents").getAsString());
        assertTrue(found.get("coverPic").getAsString().startsWith(App.getHost() + "/files/"));
        // Loads the stored case again by its sid so the full contents and the picked style can be
        // checked.
        JsonObject stored = post("/api/v2/Case/GetEditCaseInfo", "sid", found.get("sid").getAsString()).getAsJsonObject("data").getAsJsonObject("model");
        assertEquals(space(photo), JsonParser.parseString(stored.get("contents").getAsString()));
        assertEquals("1", stored.get("isStatus").getAsString());
        assertFalse("the style picked is stored", stored.get("styleClassSid").getAsString().isEmpty());
        // On failure the message is the feed itself, so the titles that were there can be seen.
        JsonArray feed = post("/api/v2/Home/GetHomePageList", "pageIndex", "1", "pageSize", "5").getAsJsonObject("data").getAsJsonArray("list");
        assertTrue(feed.toString(), feed.toString().contains(title));
    }

    /**
     * Saves a case as a draft, reopens it from the drafts list to check that the fields come back,
     * deletes a space's item, and finally deletes the draft.
     */
    @Test
    public void draftIsListedReopenedAndDeleted() throws Exception {
        // Built with no intent, so the editor starts empty.
        house = Robolectric.buildActivity(CaseHouseActivity.class).setup().get();
        String title = "整屋草稿" + System.nanoTime();
        fillCover(title);
        house.findViewById(R.id.layout_zw).performClick();
        addItem(0, "户型说明", false);
        // Remembers the style the picker chose so it can be compared after the draft is reopened.
        String style = ((TextView) fragment(CaseHouseFmFragment.class).getView().findViewById(R.id.style_title)).getText().toString();
        house.findViewById(R.id.save_text).performClick();
        waitUntil("the draft save", house::isFinishing);
        // Saving finishes the editor and opens the drafts list.
        Intent toDrafts = shadowOf(house).getNextStartedActivity();
        assertEquals(CaseDraftsAvtivity.class.getName(), toDrafts.getComponent().getClassName());

        CaseDraftsAvtivity drafts = Robolectric.buildActivity(CaseDraftsAvtivity.class, toDrafts).setup().get();
        RecyclerView list = drafts.findViewById(R.id.mRecyclerView);
        // The list fills in asynchronously, so the test waits until it has rows.
        waitUntil("the drafts list", () -> list.getAdapter().getItemCount() > 0);
        int row = row(list, title);
        // The row's more icon opens a popup window, which popup() reads.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.more_icon).performClick();
        popup().findViewById(R.id.edit_text).performClick();
        Intent toEditor = shadowOf(drafts).getNextStartedActivity();
        // The default of 0 in getIntExtra makes a missing extra fail this check.
        assertEquals(11, toEditor.getIntExtra("EDITTYPE", 0));

        house = Robolectric.buildActivity(CaseHouseActivity.class, toEditor).setup().get();
        View fm = fragment(CaseHouseFmFragment.class).getView();
        // The reopened editor loads the draft asynchronously, so the test waits until the saved
        // title shows before it reads any other field.
        waitUntil("the draft in the editor", () -> title.equals(((TextView) fm.findViewById(R.id.head_title)).getText().toString()));
        // The cover label reads the same text that fillCoverField waits for after an upload, which
        // shows the cover picture was kept.
        assertEquals("修改封面图", ((TextView) fm.findViewById(R.id.head_image_text)).getText().toString());
        // The city comes from fillCoverField's field 6.
        assertEquals("合肥", ((TextView) fm.findViewById(R.id.address_title)).getText().toString());
        assertEquals(style, ((TextView) fm.findViewById(R.id.style_title)).getText().toString());
        house.findViewById(R.id.layout_zw).performClick();
        RecyclerView rooms = fragment(CaseHouseZwFragment.class).getView().findViewById(R.id.recycler_view);
        // Without layout the list binds no view holders, and findViewHolderForAdapterPosition
        // would find nothing.
        layout(rooms);
        assertEquals("户型图", ((TextView) rooms.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title)).getText().toString());

        // The space's item is deleted only through the swipe menu that BaseDragActivity gives each row.
        tapRow(rooms, 1);
        Intent toItems = shadowOf(house).getNextStartedActivity();
        CaseHouseItemActivity items = Robolectric.buildActivity(CaseHouseItemActivity.class, toItems).setup().get();
        RecyclerView itemList = items.findViewById(R.id.recycler_view);
        layout(itemList);
        // The list shows the saved item and one more row. Only the first row carries a swipe menu.
        assertEquals(2, itemList.getAdapter().getItemCount());
        SwipeMenuLayout swiped = (SwipeMenuLayout) itemList.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(swiped.hasRightMenu());
        assertFalse(itemList.findViewHolderForAdapterPosition(1).itemView instanceof SwipeMenuLayout);
        swiped.smoothOpenRightMenu();
        ((ViewGroup) swiped.findViewById(com.yanzhenjie.recyclerview.R.id.swipe_right)).getChildAt(0).performClick();
        assertEquals(1, itemList.getAdapter().getItemCount());
        // Pressing back hands the item list back as the result, and it is empty after the delete.
        items.onHeadLeftButtonClick(null);
        assertEquals("[]", shadowOf(items).getResultIntent().getStringExtra(CaseHouseItemActivity.DATA));

        // The drafts screen built earlier is still live, so the same list and row are used for the
        // delete.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.more_icon).performClick();
        popup().findViewById(R.id.del_text).performClick();
        // row returns -1 once no bound row shows the title.
        waitUntil("the draft removed", () -> row(list, title) < 0);
        JsonArray left = post("/api/Users/GetMyHalfCaseList", "token", App.getInstance().getToken(), "pageIndex", "1", "pageSize", "50")
                .getAsJsonObject("data").getAsJsonArray("list");
        assertFalse(left.toString().contains(title));
    }

    /**
     * Submits an empty form again and again. Each time it expects the next message, then fills
     * only the field that message asked for, so the eight cover checks are seen in this order.
     */
    @Test
    public void editorChecksEachFieldInOrder() throws Exception {
        house = Robolectric.buildActivity(CaseHouseActivity.class).setup().get();
        View fm = fragment(CaseHouseFmFragment.class).getView();
        ViewPager pager = house.findViewById(R.id.viewPger);
        // Entry i is the message shown when fields 0 to i-1 are filled and field i is not.
        String[] messages = {"请添加封面图", "请输入标题", "请选择户型", "请选择面积", "请选择风格", "请选择装修花费", "请选择坐标", "请勾起原创"};
        for (int i = 0; i < messages.length; i++) {
            // Switches to the space tab before each submit, so the assert below can see the check
            // move the pager back to tab 0.
            house.findViewById(R.id.layout_zw).performClick();
            house.findViewById(R.id.submit_text).performClick();
            // Lets the posted work run so the toast exists before it is read.
            idle();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            assertEquals("the check goes back to the cover tab", 0, pager.getCurrentItem());
            fillCoverField(fm, i, "检查顺序");
        }
        // Once all cover fields are filled, saving fails on the empty space tab and moves the
        // pager to tab 1.
        house.findViewById(R.id.save_text).performClick();
        idle();
        assertEquals("请编辑空间内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());

        RecyclerView rooms = fragment(CaseHouseZwFragment.class).getView().findViewById(R.id.recycler_view);
        layout(rooms);
        // Adding a space named 客厅 is refused with a toast, and the editor stays open.
        rooms.findViewById(R.id.sb_layout).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_edit)).setText("客厅");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("不能创建相同名称的空间", ShadowToast.getTextOfLatestToast());
        assertFalse(house.isFinishing());
    }

    /** The contents of a case whose one space, 客厅, holds one item with this photo. */
    private static JsonElement space(String photo) {
        // Builds the expected contents: one space, 客厅, with one item, 客厅全景, whose images value is
        // the photo URL as a string.
        return JsonParser.parseString("[{\"title\":\"客厅\",\"items\":[{\"text\":\"客厅全景\",\"images\":\"" + photo + "\"}]}]");
    }

    /** Fills the cover tab: picture, title, the four pickers, the city and "original". */
    private void fillCover(String title) throws Exception {
        View fm = fragment(CaseHouseFmFragment.class).getView();
        // Goes through fields 0 to 7, the same order as the editor's checks.
        for (int field = 0; field < 8; field++) {
            fillCoverField(fm, field, title);
        }
    }

    /** Fills the field of the cover tab that the editor's check number `field` asks for. */
    private void fillCoverField(View fm, int field, String title) throws Exception {
        // Each pair is a picker row and the text view that shows its choice, for fields 2 to 5.
        int[][] pickers = {{R.id.house_layout, R.id.house_title}, {R.id.area_layout, R.id.area_title},
                {R.id.style_layout, R.id.style_title}, {R.id.money_layout, R.id.money_title}};
        // Field 0: the cover click starts the image picker. It is answered with a fresh JPEG, and
        // the label change marks that the upload has finished.
        if (field == 0) {
            fm.findViewById(R.id.head_image).performClick();
            Intent picker = shadowOf(house).getNextStartedActivity();
            assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
            shadowOf(house).receiveResult(picker, Activity.RESULT_OK, selection(jpeg("cover.jpg")));
            TextView label = fm.findViewById(R.id.head_image_text);
            waitUntil("the cover upload", () -> "修改封面图".equals(label.getText().toString()));
        } else if (field == 1) {
            ((EditText) fm.findViewById(R.id.head_title)).setText(title);
        } else if (field < 6) {
            // Field 2 maps to pickers[0], and so on up to field 5, which maps to pickers[3].
            int[] ids = pickers[field - 2];
            // The rows answer once GetCaseDictionaryData has come back.
            waitUntil("the dictionary", () -> {
                // The click is repeated until the picker's submit button appears in the editor's
                // window.
                fm.findViewById(ids[0]).performClick();
                return house.findViewById(R.id.picker_submit) != null;
            });
            // Submits whatever the picker has selected. The row's text must then not be empty.
            house.findViewById(R.id.picker_submit).performClick();
            assertFalse(((TextView) fm.findViewById(ids[1])).getText().toString().isEmpty());
        } else if (field == 6) {
            // Field 6: the address row starts CitiesActivity, and the test answers it with result
            // code 100 and a CityModel as JSON.
            fm.findViewById(R.id.address_layout).performClick();
            Intent cities = shadowOf(house).getNextStartedActivity();
            assertEquals(CitiesActivity.class.getName(), cities.getComponent().getClassName());
            CityModel city = new CityModel();
            city.setCityId(108);
            city.setCityName("合肥");
            // CitiesActivity (its own job) answers with the city a tap there returns.
            shadowOf(house).receiveResult(cities, 100, new Intent().putExtra("data", new Gson().toJson(city)));
            assertEquals("合肥", ((TextView) fm.findViewById(R.id.address_title)).getText().toString());
        } else {
            ((Switch) fm.findViewById(R.id.switch_icon)).setChecked(true);
        }
    }

    /** Adds one item with one photo to the space at this row, through the item list, item editor and crop screens. */
    private String addItem(int room, String text, boolean crop) throws Exception {
        RecyclerView rooms = fragment(CaseHouseZwFragment.class).getView().findViewById(R.id.recycler_view);
        layout(rooms);
        // Space rows start at adapter position 1, so room 0 is position 1.
        tapRow(rooms, room + 1);
        Intent toItems = shadowOf(house).getNextStartedActivity();
        CaseHouseItemActivity items = Robolectric.buildActivity(CaseHouseItemActivity.class, toItems).setup().get();
        RecyclerView list = items.findViewById(R.id.recycler_view);
        layout(list);
        tapRow(list, 0);
        Intent toEdit = shadowOf(items).getNextStartedActivity();
        CaseHouseItemEditActivity edit = Robolectric.buildActivity(CaseHouseItemEditActivity.class, toEdit).setup().get();

        // The item editor starts the picker during setup, so it is the next started activity right
        // after the build.
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        // Once it has a selection, the editor opens the preview list screen.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, selection(jpeg("room.jpg")));
        Intent toShow = shadowOf(edit).getNextStartedActivity();
        CropShowListActivity show = Robolectric.buildActivity(CropShowListActivity.class, toShow).setup().get();
        assertEquals("1 / 1", ((TextView) show.findViewById(R.id.text_number)).getText().toString());
        if (crop) {
            Robolectric.setupContentProvider(TargetSdk28MediaStore.class, "media");
            show.findViewById(R.id.ll_crop).performClick();
            Intent toCrop = shadowOf(show).getNextStartedActivity();
            CropActivity cropper = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
            cropper.findViewById(R.id.ll_1_1).performClick();
            cropper.findViewById(R.id.buttonDone).performClick();
            // Lets the crop save finish before returnTo checks that the crop screen has finished.
            idle();
            returnTo(show, toCrop, cropper);
        }
        show.findViewById(R.id.submit_text).performClick();
        returnTo(edit, toShow, show);
        AdapterView<?> grid = edit.findViewById(R.id.myGridView);
        // The grid reaches two cells once the one photo has uploaded.
        waitUntil("the photo upload", () -> grid.getAdapter().getCount() == 2);
        ((EditText) edit.findViewById(R.id.et_content)).setText(text);
        edit.findViewById(R.id.submit_text).performClick();
        returnTo(items, toEdit, edit);
        // The item list now shows the new item and the other row.
        assertEquals(2, list.getAdapter().getItemCount());
        items.onHeadLeftButtonClick(null);
        returnTo(house, toItems, items);
        // The item editor's result is a JSON object whose images array holds the uploaded URLs.
        // The first one is the photo added here.
        return new Gson().fromJson(shadowOf(edit).getResultIntent().getStringExtra(CaseHouseItemActivity.DATA), JsonObject.class)
                .getAsJsonArray("images").get(0).getAsString();
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnTo(Activity caller, Intent started, Activity finished) {
        // Checks first that the finished screen has really ended. It then forwards that screen's
        // result code and intent and idles so the caller's result handler runs.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The picker's gallery has no photos under Robolectric: its result for one chosen file. */
    private static Intent selection(File file) {
        // Puts the file's path under the picker's result key, as a list with one element.
        return new Intent().putStringArrayListExtra(SImagePicker.EXTRA_RESULT_SELECTION,
                new ArrayList<>(Collections.singletonList(file.getPath())));
    }

    private File jpeg(String name) throws Exception {
        // The nanoTime prefix keeps files from clashing between calls. The file lives in the
        // editor's files directory, so house must be set first.
        File file = new File(house.getFilesDir(), System.nanoTime() + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes an 80x60 bitmap as a JPEG at quality 90. The first test's 60x60 check relies
            // on this size.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Returns the first fragment of the given type in the editor's support fragment manager, or
     * fails the test if there is none.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : house.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void layout(View v) {
        // Exact specs of 1080 by 5000 pixels let the list bind every row that fits in that height.
        v.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(5000, EXACTLY));
        v.layout(0, 0, 1080, 5000);
    }

    /** The adapter position of the drafts row showing this title, or -1. */
    private static int row(RecyclerView list, String title) {
        // Lays the list out first so the rows have view holders, then scans them in adapter order.
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (visibleTexts(list.findViewHolderForAdapterPosition(i).itemView).contains(title)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a list row; a row with a swipe menu takes taps on its content, inside the menu layout. */
    private static void tapRow(RecyclerView list, int position) {
        // A swipe row hands taps to the first child of its content container, not to the row
        // itself.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        if (row instanceof SwipeMenuLayout) {
            row = ((ViewGroup) row.findViewById(com.yanzhenjie.recyclerview.R.id.swipe_content)).getChildAt(0);
        }
        row.performClick();
    }

    private static View popup() {
        // Returns the content of the popup window shown most recently.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The media store as the app's target SDK 28 has it: the host's SDK 35 store refuses an insert giving _data. */
    public static class TargetSdk28MediaStore extends ContentProvider {
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes to the row's URI go to the path given in _data through the output stream
            // supplier registered on the shadow content resolver.
            String path = values.getAsString(MediaStore.MediaColumns.DATA);
            paths.add(path);
            Uri row = ContentUris.withAppendedId(uri, paths.size());
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(path);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row holding the _data path for the URI's id.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path(uri)});
            return cursor;
        }

        private String path(Uri uri) {
            // Ids start at 1, so id 1 maps to paths.get(0).
            return paths.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
