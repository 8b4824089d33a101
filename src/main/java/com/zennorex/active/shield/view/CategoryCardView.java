/*
 * A card-style RelativeLayout that inflates the category_card layout into itself, keeps references
 * to its header text, summary text, side image and progress bar, and passes strings and a drawable
 * straight into those child views. Every constructor runs the same setup, so the child fields are
 * filled once the object exists.
 */
package com.zennorex.active.shield.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennorex.active.shield.R;

public class CategoryCardView extends RelativeLayout {
    public TextView mainTextHeader;
	public TextView mainSummary;
	public ImageView imgImageDescription;
    public ProgressBar mStatusProgressBar;

    private static final int MAX_LINE_ = 2;

	public CategoryCardView(Context context) {
		super(context);
		this.init();
	}

	public CategoryCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public CategoryCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

    private void init() {
		// Inflating with this view as root attaches the layout's children directly to the card, so
		// the lookups below search this view and only find them after this call.
		inflate(this.getContext(), R.layout.category_card, CategoryCardView.this);
        mainTextHeader = (TextView) CategoryCardView.this.findViewById(R.id.main_header_title);
        mainSummary = (TextView) CategoryCardView.this.findViewById(R.id.main_summary);
        imgImageDescription = (ImageView) CategoryCardView.this.findViewById(R.id.img_side_protection);
        mStatusProgressBar = (ProgressBar) CategoryCardView.this.findViewById(R.id.status_progress);

        // A fixed two-line summary keeps cards the same height for short or long text.
        mainSummary.setLines(MAX_LINE_);
    }

	public void setMainTextHeader(String value) {
		this.mainTextHeader.setText(value);

	}

	public void setMainSummary(String value) {
		this.mainSummary.setText(value);

	}

	public void setImgImageDescription(Drawable drawable) {
		this.imgImageDescription.setImageDrawable(drawable);

	}
}
