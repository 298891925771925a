/*
 * Robolectric tests drive the concrete game's screens as a player would. Positions are written as
 * save files and opened through LoadActivity, and taps and drags go to the board as MotionEvents
 * at the centres of top slots. The assertions read holders from Holders.GameController, and idle()
 * drains the main looper so queued actionPerformed steps run. layout() captures every holder as
 * text to compare positions before and after undo, redo and a same deal.
 */
package com.lanlelin.cardgames.engine;

import static com.lanlelin.cardgames.engine.view.Card.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;

import com.lanlelin.cardgames.blondesandbrunettes.GameActivity;
import com.lanlelin.cardgames.blondesandbrunettes.LoadActivity;
import com.lanlelin.cardgames.blondesandbrunettes.R;
import com.lanlelin.cardgames.blondesandbrunettes.SettingsActivity;
import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The game screen as a player uses it; positions are given to it as saved games and opened
 * through continue.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * A saved game with no deal to replay, no undo or redo, no moves and no time.
	 */
	private static byte[] save(int version, int key, Card[][] holders) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The header is the version (1 is accepted; 2 is refused in the continue test), a zero,
		// then the key rank value, where 0 is ace.
		out.writeInt(version);
		out.writeInt(0);
		out.writeInt(key);
		// Twenty holders follow, each as its index, its card count and one suit and rank pair per
		// card, bottom card first.
		for (int i = 0; i < 20; ++i) {
			out.writeInt(i);
			out.writeInt(holders[i].length);
			for (Card card : holders[i]) {
				out.writeInt(card.mColor.getValue());
				out.writeInt(card.mValue.getValue());
			}
		}
		out.write(new byte[16]);
		return bytes.toByteArray();
	}

	/**
	 * Aces are the key rank. Legal: 2S onto the AH foundation, 5D from the waste onto 6C.
	 */
	private static Card[][] position() {
		Card[][] holders = new Card[20][];
		// All holders share one empty array; only holders reassigned below get cards, and no array
		// is changed in place.
		Arrays.fill(holders, new Card[0]);
		// As the tests use them, holder 0 is the deck, 1 the waste, 3 to 10 the eight foundations
		// and 11 to 19 the nine columns.
		holders[0] = new Card[] { CLUBS_K, CLUBS_Q };
		holders[1] = new Card[] { DIAMONDS_5 };
		holders[2] = new Card[] { CLUBS_9, HEARTS_7 };
		holders[3] = new Card[] { HEARTS_A };
		// One card per column: SPADES_2 is holder 11, which can go onto HEARTS_A, and CLUBS_6 is
		// holder 12, which takes DIAMONDS_5.
		Card[] columns = { SPADES_2, CLUBS_6, HEARTS_4, HEARTS_9, HEARTS_10, HEARTS_J, HEARTS_Q, HEARTS_K, DIAMONDS_9 };
		for (int i = 0; i < 9; ++i) {
			holders[11 + i] = new Card[] { columns[i] };
		}
		return holders;
	}

	/**
	 * Opens the game screen through continue, on the given saved game or on the one stored.
	 */
	private static ActivityController<GameActivity> continueFrom(byte[] saved) throws IOException {
		if (saved != null) {
			// The file goes where GlobalGameActivity reads it; with null, whatever the last pause
			// wrote is used.
			Files.write(RuntimeEnvironment.getApplication().getFileStreamPath(GlobalGameActivity.SAVE_FILE).toPath(), saved);
		}
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// LoadActivity finishes after starting the game; its recorded intent, carrying the
		// continue flag, opens the game screen here.
		return Robolectric.buildActivity(GameActivity.class, shadowOf(load).getNextStartedActivity()).setup();
	}

	private static List<CardSlotInterface> holder(int key) {
		return Holders.GameController.getHolders().get(key).getCardSlots();
	}

	private static Card top(int key) {
		return holder(key).get(holder(key).size() - 1).getCard();
	}

	private static int cards(int key) {
		int count = 0;
		for (CardSlotInterface slot : holder(key)) {
			count += slot.getCard() == null ? 0 : 1;
		}
		return count;
	}

	private static String layout() {
		StringBuilder text = new StringBuilder();
		for (HolderInterface holder : Holders.GameController.getHolders()) {
			for (CardSlotInterface slot : holder.getCardSlots()) {
				text.append(slot.getCard()).append(slot.isHideCard() ? "v " : " ");
			}
			text.append("| ");
		}
		return text.toString();
	}

	private static View view(GlobalGameActivity game, String text) {
		return MenuTest.find(game.getWindow().getDecorView(), text);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PointF topOf(GlobalGameActivity game, int key) {
		game.board.layoutSlots();
		// The top slot's centre in field units.
		RectF rect = game.board.rects.get(game.board.slots.indexOf(holder(key).get(holder(key).size() - 1)));
		return new PointF(rect.centerX(), rect.centerY());
	}

	private static void touch(GlobalGameActivity game, int action, PointF at) {
		float scale = game.board.scale;
		// Field units become pixels because onTouchEvent divides by the scale; taps sent in a row
		// carry nearly the same event time, so two of them fall inside the double-tap timeout.
		game.board.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at.x * scale, at.y * scale, 0));
	}

	private static void tap(GlobalGameActivity game, int key) {
		PointF at = topOf(game, key);
		touch(game, MotionEvent.ACTION_DOWN, at);
		touch(game, MotionEvent.ACTION_UP, at);
	}

	private static void drag(GlobalGameActivity game, int from, int to) {
		PointF target = topOf(game, to);
		touch(game, MotionEvent.ACTION_DOWN, topOf(game, from));
		// A single MOVE jumps past the touch slop. Since DOWN was at the source's centre, the
		// dragged card's centre lands exactly on the target's top slot.
		touch(game, MotionEvent.ACTION_MOVE, target);
		touch(game, MotionEvent.ACTION_UP, target);
	}

	@Test
	public void newGameIsDealtDrawnAndReplayed() {
		GlobalGameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		String dealt = layout();
		// A deal leaves ten cards in holder 2.
		assertEquals(10, cards(2));
		// Slot 1 of holder 3 gives the key rank as its type's offset from SLOT_A_CARDS, and the
		// card in slot 2 must have that rank.
		int key = holder(3).get(1).getType().getValue() - CardSlotType.SLOT_A_CARDS.getValue();
		assertEquals(key, holder(3).get(2).getCard().mValue.getValue());
		int total = cards(0) + cards(1) + cards(2);
		for (int i = 3; i < 20; ++i) {
			total += cards(i);
		}
		// Two packs of 52.
		assertEquals(104, total);
		for (int i = 11; i < 20; ++i) {
			assertEquals(1, cards(i));
		}
		// Drawing once runs onDraw over every slot a new deal shows.
		game.board.draw(new Canvas(Bitmap.createBitmap(720, 480, Bitmap.Config.ARGB_8888)));

		Card deckTop = top(0);
		int deck = cards(0);
		// A tap on the deck turns its top card face up onto the waste.
		tap(game, 0);
		assertEquals(deckTop, top(1));
		assertFalse(holder(1).get(holder(1).size() - 1).isHideCard());
		assertEquals(deck - 1, cards(0));

		// The same deal restores the first layout, card for card.
		view(game, "Same deal").performClick();
		assertEquals(dealt, layout());
	}

	@Test
	public void deckRecyclesTheWasteExceptAtMaximumComplexity() throws IOException {
		Card[][] holders = position();
		// The deck is empty and all three cards are in the waste.
		holders[0] = new Card[0];
		holders[1] = new Card[] { CLUBS_K, CLUBS_Q, DIAMONDS_5 };
		GlobalGameActivity game = continueFrom(save(1, 0, holders)).get();
		// Tapping the empty deck moves the three waste cards back into it.
		tap(game, 0);
		assertEquals(3, cards(0));
		assertEquals(0, cards(1));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertNotNull(settings.findPreference(settings.getString(R.string.pref_frontstyle_key)));
		((ListPreference) settings.findPreference(settings.getString(R.string.pref_complexity_key))).setValue("1");
		game = continueFrom(save(1, 0, holders)).get();
		tap(game, 0);
		assertEquals(0, cards(0));
		assertEquals(3, cards(1));
	}

	@Test
	public void movesFollowTheRulesAndTheHintMarksOne() throws IOException {
		GlobalGameActivity game = continueFrom(save(1, 0, position())).get();
		// Either legal move may be marked: SPADES_2 from column 11 to the foundation, or
		// DIAMONDS_5 from the waste to column 12.
		view(game, "Hint").performClick();
		String marked = Arrays.toString(game.board.backlight);
		assertTrue(marked, marked.equals("[11, 3]") || marked.equals("[1, 12]"));

		// DIAMONDS_5 may not go onto SPADES_2, so both stay; the release still clears the hint.
		drag(game, 1, 11);
		assertEquals(DIAMONDS_5, top(1));
		assertEquals(SPADES_2, top(11));
		assertNull(game.board.backlight);
		// HEARTS_7 may not go onto HEARTS_K in holder 18.
		drag(game, 2, 18);
		assertEquals(HEARTS_7, top(2));
		drag(game, 1, 12);
		assertEquals(DIAMONDS_5, top(12));

		// A double tap sends SPADES_2 onto the ace in holder 3.
		tap(game, 11);
		tap(game, 11);
		assertEquals(SPADES_2, top(3));
	}

	@Test
	public void automaticPlayRunsAndChainedUndoRedoRunToTheirEnd() throws IOException {
		GlobalGameActivity game = continueFrom(save(1, 0, position())).get();
		String start = layout();
		// After the double tap sends SPADES_2 home, idling runs the queued steps; these move
		// DIAMONDS_5 into the emptied column, leaving CLUBS_Q on top of the waste.
		tap(game, 11);
		tap(game, 11);
		idle();
		assertEquals(DIAMONDS_5, top(11));
		assertEquals(CLUBS_Q, top(1));
		String chained = layout();
		tap(game, 0);
		idle();
		String played = layout();

		// Two undos return to the start: one for the deck tap, one for the double tap together
		// with the moves chained after it.
		view(game, "Undo").performClick();
		idle();
		view(game, "Undo").performClick();
		idle();
		assertEquals(start, layout());
		assertFalse(view(game, "Undo").isEnabled());
		assertTrue(view(game, "Redo").isEnabled());

		// the chained moves are redone with the move before them, and the draw after them stays
		view(game, "Redo").performClick();
		idle();
		assertEquals(chained, layout());
		// The deck tap is still left to redo.
		assertTrue(view(game, "Redo").isEnabled());
		view(game, "Redo").performClick();
		idle();
		assertEquals(played, layout());
	}

	@Test
	public void timeRunsInFrontAndContinueRestoresTheSavedGame() throws IOException {
		Robolectric.buildActivity(LoadActivity.class).setup();
		// No save file exists yet, so continue only shows the toast.
		assertEquals("There is no saved game.", ShadowToast.getTextOfLatestToast());

		ActivityController<GameActivity> screen = continueFrom(save(1, 0, position()));
		GlobalGameActivity game = screen.get();
		drag(game, 1, 12);
		idle();
		// Three one-second ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(view(game, "Time: 0:03"));
		assertNotNull(view(game, "Moves: 1"));
		String played = layout();
		// Pausing stops the clock and writes the save file; two more seconds leave the time at
		// 0:03.
		screen.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(view(game, "Time: 0:03"));
		screen.stop().destroy();

		// Continuing from the file that the pause wrote brings back the layout and the move count,
		// and the clock goes on from 3 seconds.
		game = continueFrom(null).get();
		assertEquals(played, layout());
		assertNotNull(view(game, "Moves: 1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(view(game, "Time: 0:04"));

		// A version 2 file is refused: the toast appears, and a fresh deal puts ten cards in
		// holder 2.
		continueFrom(save(2, 0, position()));
		assertEquals("There is no saved game.", ShadowToast.getTextOfLatestToast());
		assertEquals(10, cards(2));
	}

	@Test
	public void wonAndLostGamesReachTheirDialogs() throws IOException {
		// Eight foundations from ace to king in alternating colours, the last king on a column.
		Card[][] holders = new Card[20][];
		Arrays.fill(holders, new Card[0]);
		for (int f = 0; f < 8; ++f) {
			holders[3 + f] = new Card[13];
			for (int i = 0; i < 13; ++i) {
				// Foundations 0 and 1 use suit values 0 and 1, foundations 2 and 3 use 2 and 3,
				// and the suit flips at every rank; for f = 2, i = 1 the card value is (1 + 2) *
				// 13 + 1 = 40, CLUBS_2.
				holders[3 + f][i] = Card.values()[((f + i) % 2 + 2 * (f / 2 % 2)) * 13 + i];
			}
		}
		// The king from foundation 10 moves to column 11, and that foundation is cut to twelve
		// cards.
		holders[11] = new Card[] { holders[10][12] };
		holders[10] = Arrays.copyOf(holders[10], 12);
		GlobalGameActivity game = continueFrom(save(1, 0, holders)).get();
		// A double tap returns the king, which completes every foundation.
		tap(game, 11);
		tap(game, 11);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have won!", shadowOf(dialog).getMessage());
		// The test expects the interstitial call in endGame to leave this toast.
		assertEquals("Ad: interstitial-unit-id", ShadowToast.getTextOfLatestToast());
		// The positive button starts a new deal.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(10, cards(2));

		holders = new Card[20][];
		Arrays.fill(holders, new Card[0]);
		// A single HEARTS_5 on one column leaves no legal move, so the end dialog appears as soon
		// as the game is opened.
		holders[11] = new Card[] { HEARTS_5 };
		continueFrom(save(1, 0, holders));
		assertEquals("No moves are left: the game is over.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
