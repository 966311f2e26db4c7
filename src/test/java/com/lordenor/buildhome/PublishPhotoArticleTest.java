/*
 * Drives a designer's two publishing flows under Robolectric, then reads back what the backend
 * stored. Each screen is built by hand from the Intent its caller recorded, and returnTo hands a
 * finished screen's result back to its caller, so each getNextStartedActivity call must match the
 * order in which the screens start one another. Picker answers are faked by selection over small
 * JPEGs that jpeg writes. The tests wait for uploads with waitUntil, and they lay out the grid or
 * block list with layout before touching rows. A third test walks both editors' validation
 * messages in order.
 */
package com.lordenor.buildhome;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvovex.simagepicker.PickerActivity;
import com.elvovex.simagepicker.SImagePicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordenor.buildhome.ui.activitys.ArticleAddActivity;
import com.lordenor.buildhome.ui.activitys.CaseDraftsAvtivity;
import com.lordenor.buildhome.ui.activitys.CaseMainActivity;
import com.lordenor.buildhome.ui.activitys.CropShowListActivity;
import com.lordenor.buildhome.ui.activitys.ImageHouseActivity;
import com.lordenor.buildhome.ui.activitys.LabelSelActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.widget.ARENEditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A designer publishes a photo set and an article from the publish menu, and the editors' checks. */
public class PublishPhotoArticleTest extends AppTestCase {

    /**
     * Runs before each test: logs in with the designer phone number, then grants storage read and
     * write to the application before any screen is built.
     */
    @Before
    public void designer() throws Exception {
        loginAs(DESIGNER_PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void designerPublishesAPhotoSetWithLabels() throws Exception {
        // publishMenu asserts the designer section of the menu is visible, so a login that is not
        // a designer fails here and not deeper in the flow.
        CaseMainActivity menu = publishMenu();
        menu.findViewById(R.id.fbtp_layout).performClick();
        // Building the photo screen also starts the image picker, which is why the very next
        // started Intent read from its shadow is the picker's.
        ImageHouseActivity house = Robolectric.buildActivity(ImageHouseActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("发布图片", ((TextView) house.findViewById(R.id.title)).getText().toString());

        Intent picker = shadowOf(house).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        // The selection order is 80x60 wide first, then 40x100 tall; the preview counts over these
        // two as "1 / 2".
        shadowOf(house).receiveResult(picker, Activity.RESULT_OK, selection(jpeg(house, 80, 60), jpeg(house, 40, 100)));
        Intent toShow = shadowOf(house).getNextStartedActivity();
        CropShowListActivity show = Robolectric.buildActivity(CropShowListActivity.class, toShow).setup().get();
        assertEquals("1 / 2", ((TextView) show.findViewById(R.id.text_number)).getText().toString());
        // Submitting the preview finishes it, which returnTo asserts before it delivers the result
        // code and Intent to the photo screen.
        show.findViewById(R.id.submit_text).performClick();
        returnTo(house, toShow, show);
        RecyclerView grid = house.findViewById(R.id.recycler_view);
        // Two photos give an item count of 3, so the adapter holds one tile beyond the photos; the
        // count only reaches 3 after both uploads land.
        waitUntil("both uploads", () -> grid.getAdapter().getItemCount() == 3);

        // Long-press the first photo and drag it onto the second: the tall one becomes the cover.
        layout(grid);
        // Children only have coordinates after layout(grid). Child 0 is the 80x60 photo and child
        // 1 the 40x100 one, and the later checks expect the 40x100 photo to be first.
        drag(grid, grid.getChildAt(0), grid.getChildAt(1));

        house.findViewById(R.id.label_layout).performClick();
        Intent toLabels = shadowOf(house).getNextStartedActivity();
        LabelSelActivity labels = Robolectric.buildActivity(LabelSelActivity.class, toLabels).setup().get();
        ViewGroup regions = labels.findViewById(R.id.id_region);
        // Tags arrive asynchronously; tap throws "no tag" if the wanted title is not among the
        // children once they exist.
        waitUntil("the picture tags", () -> regions.getChildCount() > 0);
        tap(regions, "卧室");
        tap(regions, "书房");
        tap(labels.findViewById(R.id.id_style), "北欧");
        labels.findViewById(R.id.submit_text).performClick();
        returnTo(house, toLabels, labels);
        // The label line joins the picks with commas in click order: the two regions, then the
        // style.
        assertEquals("卧室,书房,北欧", ((TextView) house.findViewById(R.id.tv_label)).getText().toString());
        assertEquals(View.INVISIBLE, house.findViewById(R.id.tv_label_hint).getVisibility());

        // The nanoTime suffix makes the description unique, so the list search below matches this
        // run's photo set and not one left by an earlier run.
        String desc = "阳光卧室" + System.nanoTime();
        ((EditText) house.findViewById(R.id.et_content)).setText(desc);
        house.findViewById(R.id.submit_text).performClick();
        // Publishing goes through a confirm dialog; nothing is sent until its ok button is
        // clicked.
        assertEquals("确认发布图片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.second_desc)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitUntil("the publish", house::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // After a successful publish the screen starts a page whose "url" extra ends with the
        // photo list path.
        assertTrue(shadowOf(house).getNextStartedActivity().getStringExtra("url").endsWith("/pages/photo/photoList"));

        JsonObject listed = null;
        // The list is filtered by one region and the style. The loop keeps the last entry whose
        // desc equals this run's text.
        for (JsonElement e : post("/api/v2/PicInfo/GetPicInfoList", "pageIndex", "1", "pageSize", "50",
                "jsonObject", "{\"areaName\":\"书房\",\"styleName\":\"北欧\"}").getAsJsonObject("data").getAsJsonArray("list")) {
            if (desc.equals(e.getAsJsonObject().get("desc").getAsString())) {
                listed = e.getAsJsonObject();
            }
        }
        // The listed size is the first picture's, 40x100, which shows the drag put the tall photo
        // first.
        assertEquals(40, listed.get("imgWidth").getAsInt());
        assertEquals(100, listed.get("imgHeight").getAsInt());
        JsonObject stored = post("/api/v2/PicInfo/GetPicInfoEditData", "token", App.getInstance().getToken(),
                "sid", listed.get("sid").getAsString()).getAsJsonObject("data").getAsJsonObject("model");
        // Regions and style are stored in separate fields, although the label line showed all
        // three joined.
        assertEquals("卧室,书房", stored.get("areaName").getAsString());
        assertEquals("北欧", stored.get("styleName").getAsString());
        // "contents" is a JSON string inside the model, so it is parsed a second time into the
        // array of pictures.
        JsonArray pictures = JsonParser.parseString(stored.get("contents").getAsString()).getAsJsonArray();
        assertEquals(2, pictures.size());
        assertEquals(listed.get("img").getAsString(), pictures.get(0).getAsJsonObject().get("img").getAsString());
        // size renders each picture as WxH, so the expected order is the tall photo, then the wide
        // one.
        assertEquals("40x100, 80x60", size(pictures.get(0)) + ", " + size(pictures.get(1)));
        assertTrue(listed.get("img").getAsString().startsWith(App.getHost() + "/files/"));
    }

    @Test
    public void designerWritesAndPublishesAnArticle() throws Exception {
        CaseMainActivity menu = publishMenu();
        menu.findViewById(R.id.fbwz_layout).performClick();
        // The article editor is built from the Intent the menu's article entry recorded.
        ArticleAddActivity article = Robolectric.buildActivity(ArticleAddActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView blocks = article.findViewById(R.id.mRecyclerView);
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the list is laid
        // out before editor() is called and again after each added block.
        layout(blocks);

        // The picker crops the cover itself (pick mode 2); it answers with the cropped file.
        article.findViewById(R.id.head_image).performClick();
        // A 375x195 file stands in for the cropped cover the picker answers with.
        File cover = jpeg(article, 375, 195);
        shadowOf(article).receiveResult(shadowOf(article).getNextStartedActivity(), Activity.RESULT_OK, selection(cover));
        TextView coverLabel = article.findViewById(R.id.head_image_text);
        // The cover label changes its text once the upload completes; that text change is the
        // signal the test waits for.
        waitUntil("the cover upload", () -> "修改封面图".equals(coverLabel.getText().toString()));
        // The editor is expected to delete the picked cover file once it has been uploaded.
        assertFalse(cover.exists());
        String title = "预算怎么拆" + System.nanoTime();
        ((EditText) article.findViewById(R.id.head_title)).setText(title);

        // Block 0 is adapter row 1, because row 0 is the cover header.
        ARENEditText first = editor(blocks, 0);
        first.requestFocus();
        first.setText("先说预算");
        // Selecting offsets 2 to 4 of "先说预算" marks "预算" bold. Text appended at the end joins that
        // bold span, so the stored paragraph is "先说<strong>预算五块</strong>".
        first.setSelection(2, 4);
        article.findViewById(R.id.bold_layout).performClick();
        first.setSelection(first.length());
        first.append("五块");

        // This adds a second block, stored with type "u"; after it, the list is laid out again so
        // block 1's holder exists.
        article.findViewById(R.id.bottom_title).performClick();
        layout(blocks);
        editor(blocks, 1).append("预留资金");

        article.findViewById(R.id.photo_layout).performClick();
        shadowOf(article).receiveResult(shadowOf(article).getNextStartedActivity(), Activity.RESULT_OK, selection(jpeg(article, 64, 48)));
        // After the image there are 5 rows: header, paragraph, "u" block, image, and a new
        // paragraph that is block 3.
        waitUntil("the image upload", () -> blocks.getAdapter().getItemCount() == 5);
        layout(blocks);
        editor(blocks, 3).append("留出一成");

        // The label chooser only appears once its data is loaded, so the click repeats until
        // picker_submit can be found in the activity's views.
        waitUntil("the labels", () -> {
            article.findViewById(R.id.label_layout).performClick();
            return article.findViewById(R.id.picker_submit) != null;
        });
        article.findViewById(R.id.picker_submit).performClick();
        // Submitting the chooser without a change leaves the label that is asserted here.
        assertEquals("装修攻略", ((TextView) article.findViewById(R.id.tv_label)).getText().toString());

        // Preview starts a page whose "data" extra carries the article, including its title.
        article.findViewById(R.id.show_text).performClick();
        Intent preview = shadowOf(article).getNextStartedActivity();
        assertTrue(preview.getStringExtra("url").endsWith("/pages/release/articleRelease"));
        assertTrue(preview.getStringExtra("data").contains(title));

        article.findViewById(R.id.submit_text).performClick();
        waitUntil("the publish", article::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(article).getNextStartedActivity().getStringExtra("url").endsWith("/pages/article/articleList"));

        String sid = null;
        // The home list's first page of 10 is searched for this run's unique title; the last
        // match's sid is kept.
        for (JsonElement e : post("/api/v2/Home/GetHomePageList", "pageIndex", "1", "pageSize", "10").getAsJsonObject("data").getAsJsonArray("list")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                sid = e.getAsJsonObject().get("sid").getAsString();
            }
        }
        JsonObject stored = post("/api/v2/Article/GetArticleEditData", "token", App.getInstance().getToken(), "sid", sid)
                .getAsJsonObject("data").getAsJsonObject("model");
        // The stored type is expected as "1" after the label chooser is accepted unchanged.
        assertEquals("1", stored.get("typeClassSid").getAsString());
        assertTrue(stored.get("coverPic").getAsString().startsWith(App.getHost() + "/files/"));
        JsonArray contents = JsonParser.parseString(stored.get("contents").getAsString()).getAsJsonArray();
        // The image URL is read from the third block, so the exact expected JSON below can include
        // it.
        String image = contents.get(2).getAsJsonObject().get("text").getAsString();
        assertTrue(image, image.startsWith(App.getHost() + "/files/"));
        assertEquals("[{\"type\":\"p\",\"text\":\"先说<strong>预算五块</strong>\"},{\"type\":\"u\",\"text\":\"<strong>预留资金</strong>\"},"
                + "{\"type\":\"img\",\"text\":\"" + image + "\"},{\"type\":\"p\",\"text\":\"留出一成\"}]", contents.toString());
    }

    @Test
    public void editorsCheckTheirFieldsInOrder() throws Exception {
        // Photo set: the picker is left without a choice, so the grid stays empty.
        ImageHouseActivity house = Robolectric.buildActivity(ImageHouseActivity.class, new Intent().putExtra("TYPE", 0)).setup().get();
        // A cancelled picker with no data leaves the grid empty for the checks that follow.
        shadowOf(house).receiveResult(shadowOf(house).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        house.findViewById(R.id.submit_text).performClick();
        assertEquals("图片至少需要上传一张", ShadowToast.getTextOfLatestToast());
        // A failed check shows a toast only; no confirm dialog is raised.
        assertNull(ShadowDialog.getLatestDialog());
        house.findViewById(R.id.label_layout).performClick();
        LabelSelActivity labels = Robolectric.buildActivity(LabelSelActivity.class, shadowOf(house).getNextStartedActivity()).setup().get();
        ViewGroup regions = labels.findViewById(R.id.id_region);
        waitUntil("the picture tags", () -> regions.getChildCount() > 0);
        // Submitting the label screen with no tag picked shows a toast, and the screen stays open.
        labels.findViewById(R.id.submit_text).performClick();
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        assertFalse(labels.isFinishing());

        // Article: each check in turn, then a draft once all pass.
        ArticleAddActivity article = Robolectric.buildActivity(ArticleAddActivity.class).setup().get();
        RecyclerView blocks = article.findViewById(R.id.mRecyclerView);
        layout(blocks);
        // The messages follow the order of the editor's checks: cover, title, content, label. Each
        // pass fills exactly the field the last toast named, so the next click reaches the next
        // check. Reordering the array breaks the test.
        String[] messages = {"请添加封面图", "请输入标题", "请填写内容", "请选择标签"};
        for (int i = 0; i < messages.length; i++) {
            // The reset keeps the previous round's toast from satisfying this round's assertion.
            ShadowToast.reset();
            article.findViewById(R.id.submit_text).performClick();
            // idle runs work posted by the click before the toast is read.
            idle();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            if (i == 0) {
                article.findViewById(R.id.head_image).performClick();
                shadowOf(article).receiveResult(shadowOf(article).getNextStartedActivity(), Activity.RESULT_OK, selection(jpeg(article, 375, 195)));
                TextView coverLabel = article.findViewById(R.id.head_image_text);
                waitUntil("the cover upload", () -> "修改封面图".equals(coverLabel.getText().toString()));
            } else if (i == 1) {
                ((EditText) article.findViewById(R.id.head_title)).setText("草稿" + System.nanoTime());
            } else if (i == 2) {
                ARENEditText first = editor(blocks, 0);
                first.requestFocus();
                first.setText("正文");
            } else {
                waitUntil("the labels", () -> {
                    article.findViewById(R.id.label_layout).performClick();
                    return article.findViewById(R.id.picker_submit) != null;
                });
                article.findViewById(R.id.picker_submit).performClick();
            }
        }
        // Once every check passes, the draft button saves. peekNextStartedActivity does not
        // consume the Intent, so the following getNextStartedActivity still reads it.
        article.findViewById(R.id.save_text).performClick();
        waitUntil("the draft save", () -> shadowOf(article).peekNextStartedActivity() != null);
        assertEquals(CaseDraftsAvtivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main screen's publish button opens the menu; a designer sees the photo and article entries. */
    private static CaseMainActivity publishMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_publish).performClick();
        // The menu is built from the Intent the publish button recorded on the main screen.
        CaseMainActivity menu = Robolectric.buildActivity(CaseMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sjs_layout).getVisibility());
        return menu;
    }

    /** The text editor of the article block at this index (the cover header is row 0). */
    private static ARENEditText editor(RecyclerView blocks, int index) {
        // The lookup returns null for a row that is not laid out, which is why callers call layout
        // on blocks before this.
        return blocks.findViewHolderForAdapterPosition(index + 1).itemView.findViewById(R.id.content_edit);
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnTo(Activity caller, Intent started, Activity finished) {
        // The finished screen must already be finishing; idle then runs whatever the caller posts
        // while it handles the result.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The picker's gallery has no photos under Robolectric: its result for the chosen files. */
    private static Intent selection(File... files) {
        // Paths are listed in argument order under the picker's result key, the same key the
        // picker uses for a real choice.
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        return new Intent().putStringArrayListExtra(SImagePicker.EXTRA_RESULT_SELECTION, paths);
    }

    /**
     * Writes a blank bitmap of the given size as a quality-90 JPEG into the activity's files
     * directory. The name comes from nanoTime, so repeated calls in one run do not collide. The
     * File is returned so tests can check whether it was deleted.
     */
    private static File jpeg(Activity activity, int width, int height) throws Exception {
        File file = new File(activity.getFilesDir(), System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Formats a picture's stored size as width x height, for example 40 and 100 become "40x100".
     */
    private static String size(JsonElement picture) {
        JsonObject p = picture.getAsJsonObject();
        return p.get("imgWidth").getAsInt() + "x" + p.get("imgHeight").getAsInt();
    }

    /**
     * Clicks the first child whose text equals the title. Each child is cast to TextView, and an
     * AssertionError is thrown when none matches.
     */
    private static void tap(ViewGroup tags, String title) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (title.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
                tags.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + title);
    }

    /** A long press on one tile, then a move onto the other and a release. */
    private static void drag(RecyclerView grid, View from, View to) {
        // Every event shares down time t. The looper is idled past the long-press timeout plus 100
        // ms so the press becomes a long press. Four moves then each cover another quarter: from x
        // 100 to 300, they go 150, 200, 250, 300. Idling after each move lets the grid react
        // before the release.
        long t = SystemClock.uptimeMillis();
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float tx = to.getLeft() + to.getWidth() / 2f, ty = to.getTop() + to.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        for (int step = 1; step <= 4; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (tx - x) * step / 4, y + (ty - y) * step / 4, 0));
            idle();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        idle();
    }

    private static void layout(View v) {
        // An exact 1080 by 5000 size is tall enough that every row of these lists is bound and has
        // coordinates.
        v.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(5000, EXACTLY));
        v.layout(0, 0, 1080, 5000);
    }
}
