/*
 * Parcelable holder for one picked photo, written as a long and then a string; the creator must
 * read them back in the same order.
 */
package cn.com.ixnonia.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chosen picture: its MediaStore image id (0 for a camera shot) and its file path.
 */
public class Item implements Parcelable {
	/**
	 * Item keeps Object's equals, so two Items with the same id and path are still unequal, and a
	 * parcelled copy never equals its source.
	 */
	private long photoID;
	private String photoPath;

	public Item() {
	}

	public long getPhotoID() {
		return photoID;
	}

	public void setPhotoID(long photoID) {
		this.photoID = photoID;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(photoID);
		dest.writeString(photoPath);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel source) {
			Item item = new Item();
			item.photoID = source.readLong();
			item.photoPath = source.readString();
			return item;
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
