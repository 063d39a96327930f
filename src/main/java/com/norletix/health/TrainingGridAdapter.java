/*
 * Adapter for the training grid. The cell set by setHighlightPosition shows a random image from
 * the stage's positive images, and every other cell shows the image at its index in a shuffled
 * sequence of negative images built once in the constructor. The stage comes from the "stage"
 * preference, the same one TrainingActivity reads.
 */
package com.norletix.health;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norletix.health.models.Stage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class TrainingGridAdapter extends BaseAdapter {
	private Context context;
	private int highlightPosition;
	private int count;
	private Integer[] positiveImages;
	private Integer[] negativeImages;

	private SharedPreferences prefs;

	private Stage stage;

	/**
	 * Appends reshuffled rounds of the negative images until the sequence is longer than count, so
	 * every index below count has an image. With 4 images and count 9 it stops after three rounds,
	 * at 12.
	 */
	private Integer[] buildImageSequence() {
		List<Integer> sequence = new ArrayList<Integer>();

		List<Integer> availableImages = Arrays.asList(stage
				.getNegativeImages(context));
		while (sequence.size() <= count) {
			// Arrays.asList gives a list backed by the array, which Collections.shuffle can
			// reorder in place.
			Collections.shuffle(availableImages);
			sequence.addAll(availableImages);
		}

		return sequence.toArray(new Integer[sequence.size()]);
	}

	public TrainingGridAdapter(Context context, int gridSize) {
		this.context = context;
		count = gridSize;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		stage = Stage.getStage(Integer.parseInt(prefs.getString("stage", "1")));
		positiveImages = stage.getPositiveImages(context);

		negativeImages = buildImageSequence();
	}

	public void setHighlightPosition(int highlightPosition) {
		this.highlightPosition = highlightPosition;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		// Recycled views keep their scale type and padding, so only new ones are set up.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setPadding(2, 2, 2, 2);
		} else {
			imageView = (ImageView) convertView;
		}

		Random randomGenerator = new Random();

		// Real target
		if (position == highlightPosition) {
			// A new pick is made on each call, so a rebind of the target cell can show a different
			// positive image.
			int randomPosition = randomGenerator.nextInt(positiveImages.length);
			imageView.setImageResource(positiveImages[randomPosition]);
		}

		// Noise target
		else {
			// The sequence has more than count entries, so any position below count is in range.
			imageView.setImageResource(negativeImages[position]);
		}

		return imageView;
	}
}
