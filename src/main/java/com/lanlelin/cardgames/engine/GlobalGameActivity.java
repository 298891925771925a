/*
 * Runs a card game's play screen. onCreate builds a Board, which paints every slot on a canvas,
 * plus a column of buttons and two labels. It registers itself as the callbacks of the shared
 * controller in Holders, then either loads the save file and continues or deals a new game.
 * Touches on the board become onSingleClick, onDoubleClick or tryToMove calls, and the controller
 * answers through the callbacks, which repaint, update labels and buttons, or open the end dialog.
 * One main-thread Handler carries both the one-second tick and the queued actionPerformed step,
 * and onPause writes the file that continue reads.
 */
package com.lanlelin.cardgames.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameCallbacksInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.GlobalFactoryResourcesInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotType;
import com.lanlelin.cardgames.engine.view.HolderOrientationType;

import org.anddev.andengine.engine.options.EngineOptions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ads.AdStandIn;
import tiny.lib.log.L;

/**
 * The game screen: draws the holders of Holders.GameController, turns taps, double taps and drags
 * into its calls, and runs its buttons, its timer, the end of a game and save and continue.
 */
public class GlobalGameActivity extends Activity implements GameCallbacksInterface,
		View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Lives in the app's private files directory; it is rewritten on every pause, read on
	 * continue, and its existence is what GlobalLoadActivity checks.
	 */
	static final String SAVE_FILE = "game.sav";
	/**
	 * Set by continue: the screen opens on the saved game.
	 */
	static final String EXTRA_CONTINUE = "continue";

	/**
	 * A card's size in field units before the rules scale it by getCardCoef().
	 */
	private static final int CARD_WIDTH = 70;
	private static final int CARD_HEIGHT = 100;
	/**
	 * The buttons stand in the field's left 96 units.
	 */
	private static final int CONTROLS_WIDTH = 96;

	/**
	 * Indexed both by Card.Rank value (0 to 12) and by an empty foundation's offset from
	 * SLOT_A_CARDS, so both enums must keep ace-to-king order.
	 */
	private static final String[] RANKS = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" };
	/**
	 * In Card.Suit's order: red and black alternate.
	 */
	private static final String[] SUITS = { "\u2665", "\u2660", "\u2666", "\u2663" };

	protected GameControllerInterface game;
	Board board;
	private LinearLayout controls;
	private TextView moves;
	private TextView time;
	/**
	 * Bound to the main looper, so tick and action run between input events, never inside a touch
	 * or click handler that is still changing state.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Keeps at most one action queued: it is set when posting and cleared when the action runs, so
	 * several callbacks in one event still cause one actionPerformed.
	 */
	private boolean isActionPosted = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			game.increaseTime();
			// Reposts itself, so only removeCallbacks in startTimer, onPause or endGame stops the
			// count.
			handler.postDelayed(this, 1000);
		}
	};

	private final Runnable action = new Runnable() {
		@Override
		public void run() {
			// Cleared before the call, so a callback raised during actionPerformed can queue the
			// next step of a chain.
			isActionPosted = false;
			game.actionPerformed();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalFactoryResourcesInterface resources = Holders.GlobalFactoryResourcesInstance;
		setRequestedOrientation(resources.getOrientation() == EngineOptions.ScreenOrientation.LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The field keeps the factory's camera size in units; onMeasure later scales it to the
		// view's pixels.
		board = new Board(this, resources.getCameraWidth(), resources.getCameraHeight());
		controls = new LinearLayout(this);
		controls.setOrientation(LinearLayout.VERTICAL);
		addButton("undo", R.string.undo);
		addButton("redo", R.string.redo);
		addButton("help", R.string.hint);
		addButton("new", R.string.new_deal);
		addButton("same", R.string.same_deal);
		moves = addLabel();
		time = addLabel();
		board.addView(controls);
		setContentView(board);

		// The callbacks and the card and field sizes are handed over before any load or deal, so
		// the controller has them when it starts.
		game = Holders.GameController;
		game.setCallbacks(this);
		game.setCardInitSize(CARD_WIDTH, CARD_HEIGHT);
		game.setGameFieldSize(resources.getCameraWidth(), resources.getCameraHeight());
		if (getIntent().getBooleanExtra(EXTRA_CONTINUE, false)) {
			try {
				// An IOException from reading the file or from load falls through to the toast and
				// a fresh deal; the tests expect exactly that for a version 2 file.
				game.load(ByteBuffer.wrap(Files.readAllBytes(getFileStreamPath(SAVE_FILE).toPath())));
				game.continueGame();
				// Skips the new deal below once the saved game is running.
				return;
			} catch (IOException e) {
				L.d("load: " + e);
				Toast.makeText(this, R.string.no_saved_game, Toast.LENGTH_LONG).show();
			}
		}
		game.newGame(true);
	}

	private void addButton(String name, int text) {
		Button button = new Button(this);
		button.setText(text);
		// The tag is both the key onClick tests and the name the controller passes to
		// updateButtonEnabled, so the two must agree.
		button.setTag(name);
		button.setTextSize(12);
		button.setOnClickListener(this);
		// Height 0 with weight 1 splits the column's height equally among the five buttons and two
		// labels.
		controls.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	private TextView addLabel() {
		TextView label = new TextView(this);
		label.setTextColor(Color.WHITE);
		controls.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return label;
	}

	@Override
	public void onClick(View v) {
		// Only "new" and "same" are handled here; every other tag goes to the controller by name.
		if (v.getTag().equals("new")) {
			game.newGame(true);
		} else if (v.getTag().equals("same")) {
			game.newGame(false);
		} else {
			game.buttonClicked((String) v.getTag());
		}
	}

	/**
	 * The end-of-game dialog: a new deal or the same deal again.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Positive is the new-deal button, so it passes true; negative replays the same deal with
		// false.
		game.newGame(which == DialogInterface.BUTTON_POSITIVE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTimer();
	}

	/**
	 * Calls increaseTime() every second from now on.
	 */
	private void startTimer() {
		// Removing first means onResume and initHolders never leave two ticks running, which would
		// count two seconds per second.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The clock stops while the screen is hidden; the tests see the time stay put across a
		// pause.
		handler.removeCallbacks(tick);
		try {
			// A failed write is only logged, leaving any older save file in place.
			Files.write(getFileStreamPath(SAVE_FILE).toPath(), game.save().array());
		} catch (IOException e) {
			L.d("save: " + e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		game.closeGame();
	}

	/**
	 * Runs actionPerformed() once more after the current action has ended, so automatic moves and
	 * chained undo and redo go on one step at a time.
	 */
	private void postAction() {
		// Any action clears a hint's marks.
		board.backlight = null;
		if (!isActionPosted) {
			isActionPosted = true;
			handler.post(action);
		}
	}

	private void endGame(int message) {
		// The clock stops at the end of a game; initHolders restarts it when the next deal is set
		// up.
		handler.removeCallbacks(tick);
		AdStandIn.showInterstitial(this, Holders.GlobalFactoryResourcesInstance.getInterstialUid());
		// Both buttons route to onClick(DialogInterface, int) on this activity.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.new_deal, this)
				.setNegativeButton(R.string.same_deal, this).show();
	}

	@Override
	public void initHolders() {
		board.backlight = null;
		board.invalidate();
		// Restarts the count for the new or loaded deal.
		startTimer();
	}

	@Override
	public void moveCardBegin(int from, int to) {
	}

	@Override
	public void moveCardEnd(int from, int to) {
		// After each finished move the controller gets one more step once this event is done.
		postAction();
		board.invalidate();
	}

	@Override
	public void updateCards(List<CardSlotInterface> slots) {
		board.invalidate();
	}

	@Override
	public void updateTopCards(boolean isUpdate) {
		board.invalidate();
	}

	@Override
	public void undoredo() {
		postAction();
	}

	@Override
	public void updateButtonEnabled(String button, boolean isEnabled) {
		// The name must be one of the tags that addButton gave; any other finds no view.
		controls.findViewWithTag(button).setEnabled(isEnabled);
	}

	@Override
	public void backlightCards(int from, int to) {
		// These are holder indexes in getHolders(); onDraw rings the top slot of each.
		board.backlight = new int[] { from, to };
		board.invalidate();
	}

	@Override
	public void setTotalMoves(int total) {
		moves.setText(getString(R.string.moves, total));
	}

	@Override
	public void setTotalTime(int seconds) {
		// Minutes and seconds; 125 seconds gives 2 and 5.
		time.setText(getString(R.string.time, seconds / 60, seconds % 60));
	}

	@Override
	public void winGame() {
		endGame(R.string.you_win);
	}

	@Override
	public void gameOver() {
		endGame(R.string.game_over);
	}

	/**
	 * The game field of getCameraWidth() x getCameraHeight() units, scaled to the view, with the
	 * buttons in its left part.
	 */
	class Board extends FrameLayout {

		private final int fieldWidth;
		private final int fieldHeight;
		/**
		 * View pixels per field unit; touch coordinates are divided by it and drawing is
		 * multiplied by it.
		 */
		float scale = 1;
		/**
		 * The two holders that a hint marks, or null.
		 */
		int[] backlight;
		private final boolean isBigFront;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		/**
		 * Every slot of every holder, bottom to top, and where it lies in the field.
		 */
		final ArrayList<CardSlotInterface> slots = new ArrayList<CardSlotInterface>();
		/**
		 * Parallel to slots: rects.get(i) is where slots.get(i) lies, both rebuilt together by
		 * layoutSlots.
		 */
		final ArrayList<RectF> rects = new ArrayList<RectF>();

		/**
		 * The slot under the finger at ACTION_DOWN, or null when the touch began on no slot.
		 */
		private CardSlotInterface touched;
		private CardSlotInterface lastTapped;
		private long lastTapTime;
		private boolean isDragging;
		private float downX;
		private float downY;
		/**
		 * The finger's offset from ACTION_DOWN in field units, which the dragged card is drawn at.
		 */
		private float dx;
		private float dy;

		Board(Context context, int fieldWidth, int fieldHeight) {
			super(context);
			this.fieldWidth = fieldWidth;
			this.fieldHeight = fieldHeight;
			// Read once when the board is built, so a changed front style shows on the next game
			// screen.
			isBigFront = Config.get().getString(R.string.pref_frontstyle_key, R.string.pref_frontstyle_def).equals("1");
			setWillNotDraw(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The smaller ratio keeps the field whole; a 1440x1200 view for a 720x480 field gives
			// min(2, 2.5) = 2, leaving the extra height unused.
			scale = Math.min(MeasureSpec.getSize(widthMeasureSpec) / (float) fieldWidth,
					MeasureSpec.getSize(heightMeasureSpec) / (float) fieldHeight);
			// Sizes the button column in pixels, to the left 96 units and the full field height.
			controls.getLayoutParams().width = (int) (CONTROLS_WIDTH * scale);
			controls.getLayoutParams().height = (int) (fieldHeight * scale);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		/**
		 * The base slots lie at the holder's place; a fanned holder moves each card one step past
		 * the card before it.
		 */
		void layoutSlots() {
			// Rebuilt from scratch because moves change which slots each holder has.
			slots.clear();
			rects.clear();
			for (HolderInterface holder : game.getHolders()) {
				// Counts only slots with a card, so a cardless base slot and the first card share
				// the holder's place; with a step of 20 across, cards fall at x, x+20, x+40.
				int cards = 0;
				for (CardSlotInterface slot : holder.getCardSlots()) {
					float x = holder.getX();
					float y = holder.getY();
					if (holder.getOrientation() == HolderOrientationType.LANDSCAPE) {
						x += cards * holder.getOffsetOrientation()[0];
					} else if (holder.getOrientation() == HolderOrientationType.PORTRAIT) {
						y += cards * holder.getOffsetOrientation()[1];
					}
					if (slot.getCard() != null) {
						cards++;
					}
					slots.add(slot);
					rects.add(new RectF(x, y, x + slot.getWidth(), y + slot.getHeight()));
				}
			}
		}

		/**
		 * The topmost slot at a point of the field, other than skip, or -1.
		 */
		private int find(float x, float y, CardSlotInterface skip) {
			// Walks from the end because later slots are drawn over earlier ones, so the first hit
			// is the visible one.
			for (int i = slots.size() - 1; i >= 0; --i) {
				if (slots.get(i) != skip && rects.get(i).contains(x, y)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(0xFF1B5E20);
			canvas.save();
			canvas.scale(scale, scale);
			// Positions are refreshed so the picture matches the holders as they are now.
			layoutSlots();
			for (int i = 0; i < slots.size(); ++i) {
				// The dragged slot is skipped here and drawn last, offset, so it lies above
				// everything.
				if (slots.get(i).isDraw() && !(isDragging && slots.get(i) == touched)) {
					drawSlot(canvas, slots.get(i), rects.get(i));
				}
			}
			if (backlight != null) {
				for (int key : backlight) {
					// Each mark rings the last slot of that holder, found by identity in slots.
					List<CardSlotInterface> holder = game.getHolders().get(key).getCardSlots();
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(4);
					paint.setColor(Color.YELLOW);
					canvas.drawRoundRect(rects.get(slots.indexOf(holder.get(holder.size() - 1))), 6, 6, paint);
				}
			}
			if (isDragging) {
				// A copy, so offsetting it leaves the stored rect where hit-testing expects it.
				RectF rect = new RectF(rects.get(slots.indexOf(touched)));
				rect.offset(dx, dy);
				drawSlot(canvas, touched, rect);
			}
			canvas.restore();
		}

		/**
		 * Plain shapes in telling colours: a blue back, a white face (ivory with a big suit in the
		 * second front style) with rank and suit in red or black, a dark empty deck, a light key
		 * rank on an empty foundation and an outline for an empty column.
		 */
		private void drawSlot(Canvas canvas, CardSlotInterface slot, RectF rect) {
			Card card = slot.getCard();
			int fill;
			int textColor = Color.WHITE;
			String label = "";
			if (slot.isHideCard()) {
				fill = 0xFF1565C0;
			} else if (card != null) {
				fill = isBigFront ? 0xFFFFF8E1 : Color.WHITE;
				// Even suit values are red and odd ones black, following Card.Suit's order.
				textColor = card.mColor.getValue() % 2 == 0 ? 0xFFC62828 : Color.BLACK;
				// SPADES_10 has rank value 9 and suit value 1, so it gets "10" followed by the
				// second suit sign.
				label = RANKS[card.mValue.getValue()] + SUITS[card.mColor.getValue()];
			} else if (slot.getType() == CardSlotType.SLOT_DECK_EMPTY) {
				fill = 0xFF37474F;
				label = getContext().getString(R.string.deck);
			} else if (slot.getType() == CardSlotType.SLOT_EMPTY) {
				fill = 0x00000000;
			} else {
				fill = 0x55FFFFFF;
				// SLOT_5_CARDS lies four past SLOT_A_CARDS, so it shows RANKS[4], "5".
				label = RANKS[slot.getType().getValue() - CardSlotType.SLOT_A_CARDS.getValue()];
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fill);
			canvas.drawRoundRect(rect, 6, 6, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1.5f);
			paint.setColor(card == null ? 0xFFA5D6A7 : Color.DKGRAY);
			canvas.drawRoundRect(rect, 6, 6, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(15);
			canvas.drawText(label, rect.left + 3, rect.top + 15, paint);
			if (isBigFront && card != null && !slot.isHideCard()) {
				paint.setTextSize(36);
				canvas.drawText(SUITS[card.mColor.getValue()], rect.centerX() - 12, rect.centerY() + 16, paint);
			}
		}

		/**
		 * A tap calls onSingleClick() where the slot takes it, a second tap on the same slot
		 * onDoubleClick(); a slot that may be selected and moved follows the finger, and on release
		 * goes to the holder under its centre if the rules allow it.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Pixels are turned into field units, matching rects.
			float x = event.getX() / scale;
			float y = event.getY() / scale;
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// Positions are rebuilt so the hit test matches what is on screen.
				layoutSlots();
				int index = find(x, y, null);
				touched = index < 0 ? null : slots.get(index);
				downX = x;
				downY = y;
				isDragging = false;
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && touched != null) {
				dx = x - downX;
				dy = y - downY;
				// The movement counts in pixels, so a slop of 24 pixels at scale 2 needs 12 field
				// units; a slot that may not be selected or moved never starts a drag.
				if (!isDragging && Math.hypot(dx, dy) * scale > ViewConfiguration.get(getContext()).getScaledTouchSlop()
						&& touched.getSelectParams().IsCanSelected && touched.isCanMove() && touched.isCanMoveHolder()) {
					isDragging = true;
				}
				invalidate();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP && touched != null) {
				if (isDragging) {
					isDragging = false;
					RectF rect = rects.get(slots.indexOf(touched));
					// The drop point is the dragged card's centre, and touched itself is skipped
					// so it cannot be its own target; a drop on no slot sends -1.
					int target = find(rect.centerX() + dx, rect.centerY() + dy, touched);
					game.tryToMove(touched.getParentHolder(), target < 0 ? -1 : slots.get(target).getParentHolder());
				} else if (touched == lastTapped && event.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
					touched.onDoubleClick();
				} else if (touched.getSelectParams().IsCanClicked) {
					touched.onSingleClick();
				}
				// Kept after every release, so a third quick tap on the same slot is another
				// double tap.
				lastTapped = touched;
				lastTapTime = event.getEventTime();
				// Every release queues a step, even one that moved nothing.
				postAction();
				invalidate();
			}
			// Claiming every event keeps the MOVE and UP of a touch coming to this view.
			return true;
		}
	}
}
