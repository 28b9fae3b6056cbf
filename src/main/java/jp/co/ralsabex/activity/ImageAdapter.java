/*
 * Supplies a Gallery with one view per resource ID in the given array. It inflates the item layout
 * only when no recycled view is offered, sets that entry's drawable into its album_image_view, and
 * forces the item to the width and height passed to the constructor.
 */
package jp.co.ralsabex.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import jp.co.ralsabex.R;

/**
 * アルバムのギャラリー用アダプター
 *
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;

	/** 画像ID */
	private Integer[] imageIds;

	/** 項目のレイアウト */
	private int itemLayoutId;

	/** 項目の横幅 */
	private int width;

	/** 項目の縦幅 */
	private int height;

	public ImageAdapter(Context context, Integer[] imageIds, int itemLayoutId, int width, int height) {
		this.context = context;
		this.imageIds = imageIds;
		this.itemLayoutId = itemLayoutId;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		// The count is the array length, so an empty array shows no items.
		return imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return imageIds[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID stays tied to an entry only while the array
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
		}
		// 画像を設定し、指定サイズで表示
		ImageView imageView = (ImageView) view.findViewById(R.id.album_image_view);
		imageView.setImageResource(imageIds[position]);
		// Layout params are replaced on every call, recycled views included, so each item takes
		// the given size whatever size the inflated layout declares.
		view.setLayoutParams(new Gallery.LayoutParams(width, height));
		return view;
	}
}
