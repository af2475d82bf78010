/*
 * Binds a list of Item entries to rows of a file list, picking each row's icon by whether its path
 * is a directory and by the media mode given to the constructor. Rows are recycled, and their
 * child views are kept in a Holder stored as the row's tag. Checkbox state lives in a static
 * SparseBooleanArray keyed by each path's hashCode, so it outlasts row recycling and is shared by
 * every instance. getView writes that key into the checkbox tag, and the listener reads it back;
 * the two getChecked methods split checked paths by a ".cry" name suffix.
 */
package com.quavaro.highsecurevideolocker.fileexplorer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavaro.highsecurevideolocker.R;
import com.quavaro.highsecurevideolocker.Utils.FileUtils;
import com.quavaro.highsecurevideolocker.Utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Item> {
	private Context mContext;
	private int id;
	private List<Item> items;

	/**
	 * Media mode from the constructor; a value other than 0 to 3 reaches the switch's default
	 * branch, which sets no icon for files.
	 */
	private int _DEFAULT = -1;

	public static final int _IMAGE = 0;
	public static final int _VIDEO = 1;
	public static final int _AUDIO = 2;
	public static final int _NONMEDIA = 3;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Static, so every adapter instance reads and writes the same checks. Keys are path hash
	 * codes, so two paths with equal hash codes share one entry.
	 */
	public static SparseBooleanArray mSparseBooleanArray = new SparseBooleanArray();

	public FileArrayAdapter(Context context, int textViewResourceId,
			List<Item> objects, int _case) {
		super(context, textViewResourceId, objects);
		mContext = context;
		id = textViewResourceId;
		items = objects;

		imageLoader = ImageLoader.getInstance();

		// Shows a placeholder while loading and a fallback for empty URIs or failures. Results are
		// cached in memory and on disk, and RGB_565 takes 2 bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_action_picture)
				.showImageForEmptyUri(R.drawable.image_for_empty_url)
				.showImageOnFail(R.drawable.image_for_empty_url)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		_DEFAULT = _case;
	}

	@Override
	public Item getItem(int i) {
		return items.get(i);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;

		// Inflates only when no recycled view is given; a recycled row already carries its Holder
		// in its tag.
		if (v == null) {
			holder = new Holder();
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(id, null);

			holder.tvNameOfFile = (TextView) v.findViewById(R.id.tvNameOfFile);
			holder.tvNumberOfItem = (TextView) v
					.findViewById(R.id.tvNumberOfItem);
			holder.tvDate = (TextView) v.findViewById(R.id.tvDate);
			holder.ivParentDirIcon = (ImageView) v
					.findViewById(R.id.ivParentDirectoryIcon);
			holder.cdListItem = (CheckBox) v.findViewById(R.id.cdListItem);

			// Fonts are set once per inflated row, because recycled rows keep them.
			Utility.setFont(mContext, (TextView) v.findViewById(R.id.tvNameOfFile)); 
			Utility.setFont(mContext, (TextView) v.findViewById(R.id.tvNumberOfItem)); 
			Utility.setFont(mContext, (TextView) v.findViewById(R.id.tvDate)); 			

			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		final Item item = items.get(position);

		if (item != null) {
			File file = new File(item.getPath());

			// INVISIBLE hides the checkbox but keeps its space, so directory and file rows stay
			// aligned.
			if (file.isDirectory()) {
				holder.cdListItem.setVisibility(View.INVISIBLE);
			} else {
				holder.cdListItem.setVisibility(View.VISIBLE);
			}

			if (file.isDirectory()) {
				imageLoader.displayImage("drawable://" + R.drawable.directory_icon,
						holder.ivParentDirIcon, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}

						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
							}
						});
			} else {

				switch (_DEFAULT) {
				case _IMAGE:
					if (FileUtils.isPicture(new File(item.getPath()))) {

						imageLoader.displayImage("file://" + item.getPath(),
								holder.ivParentDirIcon, options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
									}

								}, new ImageLoadingProgressListener() {
									@Override
									public void onProgressUpdate(
											String imageUri, View view,
											int current, int total) {
									}
								});
					} else {
						// getImage gives a drawable name that getIdentifier resolves in the app
						// package; it returns 0 when no such resource exists.
						String uri = "drawable/" + item.getImage();
						int imageResource = mContext.getResources()
								.getIdentifier(uri, null,
										mContext.getPackageName());

						Drawable image = mContext.getResources().getDrawable(
								imageResource);
						holder.ivParentDirIcon.setImageDrawable(image);
					}
					break;
				case _VIDEO:
					// Uses the Item's video bitmap when it has one, otherwise the named drawable.
					Bitmap bmp = item.getVideoBitmap();

					Drawable image;
					if (bmp == null) {
						String uri = "drawable/" + item.getImage();
						int imageResource = mContext.getResources()
								.getIdentifier(uri, null,
										mContext.getPackageName());

						image = mContext.getResources().getDrawable(
								imageResource);
					} else {
						image = new BitmapDrawable(mContext.getResources(), bmp);
					}
					holder.ivParentDirIcon.setImageDrawable(image);
					break;
				case _AUDIO:
					String imageAudioUri = "drawable/" + item.getImage();
					int imageAudioResource = mContext.getResources()
							.getIdentifier(imageAudioUri, null,
									mContext.getPackageName());
					Drawable imageAudio = mContext.getResources().getDrawable(
							imageAudioResource);
					holder.ivParentDirIcon.setImageDrawable(imageAudio);
					break;
				case _NONMEDIA:
					String imageNonMediaUri = "drawable/" + item.getImage();
					int imageNonMediaResource = mContext.getResources()
							.getIdentifier(imageNonMediaUri, null,
									mContext.getPackageName());
					Drawable imageNonMedia = mContext.getResources()
							.getDrawable(imageNonMediaResource);
					holder.ivParentDirIcon.setImageDrawable(imageNonMedia);
					break;
				default:
					break;
				}
			}

			// The tag must be set before setChecked. A recycled checkbox still has the listener
			// attached, and setChecked fires it, so the listener must write to this item's key and
			// not the previous row's. A missing key reads as false.
			holder.cdListItem.setTag(item.getPath().hashCode());
			holder.cdListItem.setOnCheckedChangeListener(mCheckedChangeListener);
			holder.cdListItem.setChecked(mSparseBooleanArray.get(item
					.getPath().hashCode()));

			// Null checks let row layouts that lack one of these views still bind.
			if (holder.tvNameOfFile != null) {
				holder.tvNameOfFile.setText(item.getName());
			}

			if (holder.tvNumberOfItem != null) {
				holder.tvNumberOfItem.setText(item.getData());
			}

			if (holder.tvDate != null) {
				holder.tvDate.setText(item.getDate());
			}
		}
		return v;
	}

	CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag is the Integer hash code that getView boxed for the path shown in this row.
			mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
		}
	};

	/**
	 * Loops over the current items only, so checks left in the shared map by other lists are
	 * ignored. It returns paths that are checked and whose file names end in ".cry".
	 */
	public ArrayList<String> getCheckedCryptItems() {
		ArrayList<String> mTempArry = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			if (mSparseBooleanArray
					.get(items.get(i).getPath().hashCode()) && new File(items.get(i).getPath()).getName().endsWith(".cry")) {
				mTempArry.add(items.get(i).getPath());
			}
		}
		return mTempArry;
	}

	/**
	 * The complement of getCheckedCryptItems: paths that are checked and whose names do not end in
	 * ".cry".
	 */
	public ArrayList<String> getCheckedDeCryptItems() {
		ArrayList<String> mTempArry = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			if (mSparseBooleanArray
					.get(items.get(i).getPath().hashCode()) && !new File(items.get(i).getPath()).getName().endsWith(".cry")) {
				mTempArry.add(items.get(i).getPath());
			}
		}
		return mTempArry;
	}

	/**
	 * With true, it marks every current path. With false, it clears the whole shared map,
	 * including keys from any other list. notifyDataSetChanged then redraws the rows so the
	 * checkboxes match.
	 */
	public void checkAlls(boolean isCheck) {
		if (isCheck) {
			for (int i = 0; i < items.size(); i++) {
				mSparseBooleanArray.put(items.get(i).getPath().hashCode(), isCheck);
			}
		} else {
			mSparseBooleanArray.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	private class Holder {
		TextView tvNameOfFile;
		TextView tvNumberOfItem;
		TextView tvDate;
		ImageView ivParentDirIcon;
		CheckBox cdListItem;
	}
}
