package factory.test;

import android.graphics.drawable.Drawable;

/**
 * Settings for a StarLinearLayout: the two star images, how many stars there are, how many of
 * them are selected, the gap between two stars and whether a tap may change the selection. Every
 * setter returns this object, so the calls can be chained.
 */
public class StarLayoutParams {

	private Drawable normalStar;
	private Drawable selectedStar;
	private boolean selectable = false;
	private int selectedStarNum = 0;
	private int totalStarNum = 5;
	private int starHorizontalSpace = 0;

	public StarLayoutParams() {
	}

	/** Image of a star that is not selected. */
	public StarLayoutParams setNormalStar(Drawable normalStar) {
		this.normalStar = normalStar;
		return this;
	}

	/** Image of a selected star. */
	public StarLayoutParams setSelectedStar(Drawable selectedStar) {
		this.selectedStar = selectedStar;
		return this;
	}

	/** false shows the stars only; true lets a tap choose how many are selected. */
	public StarLayoutParams setSelectable(boolean selectable) {
		this.selectable = selectable;
		return this;
	}

	/** Number of selected stars, counted from the first one. */
	public StarLayoutParams setSelectedStarNum(int selectedStarNum) {
		this.selectedStarNum = selectedStarNum;
		return this;
	}

	/** Number of stars drawn. */
	public StarLayoutParams setTotalStarNum(int totalStarNum) {
		this.totalStarNum = totalStarNum;
		return this;
	}

	/** Gap between two stars, in dp. */
	public StarLayoutParams setStarHorizontalSpace(int starHorizontalSpace) {
		this.starHorizontalSpace = starHorizontalSpace;
		return this;
	}

	public Drawable getNormalStar() {
		return normalStar;
	}

	public Drawable getSelectedStar() {
		return selectedStar;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public int getSelectedStarNum() {
		return selectedStarNum;
	}

	public int getTotalStarNum() {
		return totalStarNum;
	}

	public int getStarHorizontalSpace() {
		return starHorizontalSpace;
	}
}
