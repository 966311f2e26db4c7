/*
 * Shows a set of images in a ViewPager with a page counter, lets the user open the current one in
 * CropActivity and swap in the cropped file, then returns the whole path list under DATA. The TYPE
 * extra decides how fileList is filled: SINGLE wraps one path, MANY takes a path list, and any
 * other value treats DATA as URLs. In that last case getUrl, saveImage and loadNext download and
 * save the URLs one after another before init builds the pager. fileList, lists and the pager
 * index stay aligned, which onActivityResult relies on to update the shown page.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.ui.adapter.ImagePager;
import com.lordenor.buildhome.utils.NToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CropShowListActivity extends BaseActivity implements View.OnClickListener {

	public static final String TYPE = "TYPE";//1单选、2多选、3编辑
	public static final String DATA = "DATA";
	public static final String POSITION = "POSITION";
	public static final int SINGLE = 1;
	public static final int MANY = 2;
	public static final int EDIT = 3;
	/**
	 * A request code for CropActivity, not a TYPE value, even though it shares the number 3 with
	 * EDIT.
	 */
	public static final int SELECT_PIC_BY_CROP = 3;

	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.submit_text)
	private TextView submit_text;
	@ViewInject(R.id.text_number)
	private TextView text_number;
	@ViewInject(R.id.ll_crop)
	private LinearLayout ll_crop;

	private ArrayList<String> fileList;
	private ArrayList<String>  urlList;
	/**
	 * One ImageView per fileList entry, in the same order, shared with ImagePager.
	 */
	private List<ImageView> lists;
	private int type,selPosition;

	private ImagePager mypager;

	@Override
	public void InitView() {
		submit_text.setOnClickListener(this);
		ll_crop.setOnClickListener(this);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The counter is 1-based: page index 0 shows "1 / n".
				text_number.setText((position + 1) + " / " + fileList.size());
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_crop_show_list;
	}

	@Override
	public void InitData() {
		setHeadVisibility(View.GONE);
		// A missing TYPE defaults to SINGLE (1), and a missing POSITION defaults to 0.
		type = getIntent().getIntExtra(TYPE,1);
		selPosition = getIntent().getIntExtra(POSITION,0);
		fileList = new ArrayList<>();
		if (type == SINGLE) {
			fileList.add(getIntent().getStringExtra(DATA));
			init();
		}else if (type == MANY){
			fileList = getIntent().getStringArrayListExtra(DATA);
			init();
		}else {
			// EDIT starts from an empty fileList and builds the pager only after every URL has
			// been downloaded and saved; a failed download or save closes the screen with no
			// result.
			urlList = getIntent().getStringArrayListExtra(DATA);
			getUrl(0);
		}
	}

	/**
	 * Builds one ImageView per path, each loaded by Glide from the file with disk caching off,
	 * then installs the pager and jumps to selPosition.
	 */
	private void init(){
		lists = new ArrayList<>();
		for (String path : fileList) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			RequestOptions options = new RequestOptions()
					.diskCacheStrategy(DiskCacheStrategy.NONE);
			Glide.with(mContext).applyDefaultRequestOptions(options).load(new File(path)).into(imageView);
			lists.add(imageView);
		}

		text_number.setText("1 / " + fileList.size());
		mypager = new ImagePager(mContext, lists);
		viewPager.setAdapter(mypager);
		viewPager.setCurrentItem(selPosition);
	}

	/**
	 * Result code for submit: non-EDIT types always return 1, and EDIT keeps 0 until the crop row
	 * has been tapped at least once.
	 */
	private int resultNumber = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.submit_text:
				Intent intent = new Intent();
				intent.putStringArrayListExtra(DATA, fileList);
				if (type != EDIT) {
					resultNumber = 1;
				}
				setResult(resultNumber, intent);
				finish();
				overridePendingTransition(0,0);
				break;
			case R.id.ll_crop://自定义裁剪页面
				// Ignores the tap until the pager exists, as in EDIT mode while downloads are
				// still running.
				if (fileList == null || lists == null || lists.isEmpty()) {
					return;
				}

				// Any path that contains .gif anywhere is refused with a toast.
				if (fileList.get(viewPager.getCurrentItem()).contains(".gif")) {
                    NToast.shortToast(mContext, "动图不支持裁剪");
					return;
				}

				if (type == EDIT) {
					resultNumber = 1;
				}

				Intent intent2 = new Intent(this, CropActivity.class);
				intent2.putExtra(CropActivity.URI, fileList.get(viewPager.getCurrentItem()));
				startActivityForResult(intent2, SELECT_PIC_BY_CROP);
				overridePendingTransition(0,0);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 covers backing out of CropActivity, which finishes without setting a
		// result; any other code goes on to the replacement below.
		if (resultCode == 0) {
			return;
		}

		if (requestCode == SELECT_PIC_BY_CROP) {
			String uri = data.getStringExtra(CropActivity.URI);
			// Replaces the path and reloads the ImageView at the page that is current on return,
			// keeping fileList and lists aligned.
			fileList.set(viewPager.getCurrentItem(),uri);

			RequestOptions options = new RequestOptions()
					.diskCacheStrategy(DiskCacheStrategy.NONE);
			Glide.with(mContext).applyDefaultRequestOptions(options).load(new File(uri)).into(lists.get(viewPager.getCurrentItem()));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断用户是否点击了"返回键"
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// The back key is swallowed, so submit_text is the way out of this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Downloads urlList[position] as a bitmap; success hands it to saveImage and failure finishes
	 * the screen. The calls are chained rather than parallel, so fileList ends up in urlList
	 * order. urlList must not be empty, or get(0) throws.
	 */
	private void getUrl(final int position)  {
		// 获取图片并添加到列表中
		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
		Glide.with(mContext)
				.asBitmap()
				.apply(options)
				.load(urlList.get(position))
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						saveImage(resource,position);
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						finish();
					}
				});

	}

	/**
	 * Example with three URLs: after position 2 is saved, 2 + 1 >= 3, so init builds the pager.
	 */
	private void loadNext(int position) {
		if (position + 1 >= urlList.size()) {
			init();
		} else {
			getUrl(position + 1);
		}
	}

	/**
	 * Example: a/b/c.png gives c.png; a URL ending in / gives the segment before it, since split
	 * drops trailing empty strings.
	 */
	private String getUrlName(String url){
		String[] strs = url.split("/");
		if (strs != null && strs.length > 0) {
			return strs[strs.length - 1];
		}
		return url;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into Pictures/test, named JPEG_down plus the URL's
	 * last segment plus .jpg, then appends the absolute path and moves on. Two URLs with the same
	 * last segment write to the same file. If the folder cannot be created, nothing is added and
	 * the chain does not continue.
	 */
	private void saveImage(Bitmap bmp,int position) {
		Random generator = new Random();
		File file;
		String str = "JPEG_down"+ getUrlName(urlList.get(position)) + ".jpg";
		File myDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "test");
		boolean isSuc = true;
		if (!myDir.exists()) {
			isSuc = myDir.mkdirs();
		}

		if (isSuc) {
			file = new File (myDir, str);
			String path = file.getAbsolutePath();

			FileOutputStream out = null;
			boolean saved = false;
			try {
				out = new FileOutputStream(file);
				saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						// A failed close also counts as a failed save, since the file may be
						// incomplete.
						saved = false;
					}
				}
			}

			if (!saved) {
				finish();
				return;
			}
			fileList.add(path);
			loadNext(position);
		}
	}
}
