/*
 * Runs a two-deck patience game on 20 card holders: 0 is the face-down deck, 1 the waste, 2 a
 * ten-card compulsory pile, 3 to 10 eight foundations that start from a randomly chosen key rank,
 * and 11 to 19 nine tableau columns. The engine drives it through GameControllerInterface, and
 * setCardInitSize and setGameFieldSize must come before newGame or load because allocate lays out
 * the holders from those sizes. Card moves record int triples on the undo stack, and updateStates
 * then refreshes the buttons, looks for a win, rebuilds the hint list and detects a dead end. The
 * initial deal is kept as a byte image so the same deal can be replayed. save and load write and
 * read that image together with the current layout, both history stacks and the counters.
 */
package com.lanlelin.cardgames.blondesandbrunettes.game;

import android.content.Context;

import com.lanlelin.cardgames.blondesandbrunettes.R;
import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameCallbacksInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.engine.utils.Random;
import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotSelectParams;
import com.lanlelin.cardgames.engine.view.CardSlotType;
import com.lanlelin.cardgames.engine.view.Cards;
import com.lanlelin.cardgames.engine.view.HolderOrientationType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import tiny.lib.log.L;

/**
 * Holds all game state in one instance. The nested slot classes reach back into it through their
 * holder's game to move cards, push undo records and call updateStates.
 */
public class Game implements GameControllerInterface {

	/**
	 * Format number written first by save; load rejects any image whose number differs from it.
	 */
	private int version = 1;

	/**
	 * Null until allocate runs, and load uses that to decide whether holders must be created
	 * first. A holder's position in the list equals its key.
	 */
	private ArrayList<InnerHolder> holders = null;
	/**
	 * Same holder objects as holders, typed for the engine and returned as is by getHolders.
	 */
	private ArrayList<HolderInterface> holders_itfs;

	/**
	 * Legal moves as {from, to} pairs, rebuilt by each updateStates that does not end in a win.
	 * Help picks one of them at random.
	 */
	private ArrayList<int[]> available_moves;
	/**
	 * Each record is {from, to, chained}, where from and to are holder keys and chained 1 means
	 * undoing it goes on to undo the record below. {0,1} is a deal from deck to waste and {1,0} is
	 * a recycle of the waste into the deck; every other record moves one top card.
	 */
	private Stack<int[]> undoStack = new Stack<int[]>();
	private Stack<int[]> redoStack = new Stack<int[]>();

	private final Context ctx;
	/**
	 * Set when the preference value is "1". It forbids recycling the waste and stops a non-empty
	 * waste from keeping the game alive.
	 */
	private boolean isMaxComplexity = false;

	/**
	 * Rank value every foundation must start with; it also selects the CardSlotType of the
	 * foundation markers.
	 */
	private int keyCardValue;

	private int total_moves;
	private int total_times;

	/**
	 * Set when the record just undone or redone was chained, so the next actionPerformed performs
	 * one more undo or redo instead of its normal work.
	 */
	private boolean enterUndo = false;
	private boolean enterRedo = false;
	/**
	 * Mark that the latest change came from undo or redo, so actionPerformed does not clear the
	 * redo history for it.
	 */
	private boolean undoClicked = false;
	private boolean redoClicked = false;

	/**
	 * Holder keys that may feed a foundation: the waste, the compulsory pile and the nine columns.
	 */
	private HashSet<Integer> hsHelperForAvailableMove = null;

	/**
	 * Reads the complexity preference once, so a changed preference only affects a Game created
	 * afterwards.
	 */
	public Game(Context ctx) {
		this.ctx = ctx;
		String complexity = Config.get().getString(R.string.pref_complexity_key, R.string.pref_complexity_def);
		if (complexity.equals("1"))
			isMaxComplexity = true;
	}

	/**
	 * Builds the 20 holders from scratch and clears both histories and the counters. Every holder
	 * gets one base slot at stack index 0 that is never removed, so getTop always has something to
	 * return. Foundations later get a key marker at index 1, which is why their real cards start
	 * at index 2.
	 */
	private void allocate() {

		hsHelperForAvailableMove = new HashSet<Integer>();
		hsHelperForAvailableMove.add(1);
		hsHelperForAvailableMove.add(2);
		for (int i = 11; i < 20; ++i) {
			hsHelperForAvailableMove.add(i);
		}

		total_moves = 0;
		total_times = 0;

		undoStack.clear();
		redoStack.clear();

		holders = new ArrayList<Game.InnerHolder>();
		holders_itfs = new ArrayList<HolderInterface>();
		for (int i = 0; i < 20; ++i) {
			InnerHolder holder = new InnerHolder(this, i);
			holders.add(holder);
			holders_itfs.add(holder);

		}

		// The foundation row sits one card height plus 10 below the deck row. The left edge
		// centres eight columns of pitch cardWidth+5 in the width to the right of a 96-unit
		// margin; for example, width 1000 and card width 90 give 96 + (904 - 760) / 2 = 168.
		int top = (int) cardHeight + 10;
		int left = 96 + (field_width - 96 - ((int) cardWidth + 5) * 8) / 2;

		for (int i = 3, j = 0; i < 11; ++i, ++j) {
			InnerHolder holder = holders.get(i);
			holder.setCanMove(false);
			holder.addSlot(new NoneSlot());
			holder.setRect(left + (((int) cardWidth + 5) * j), top, cardWidth, cardHeight);
		}

		top = 5;
		left = 96 + (field_width - 96 - ((int) cardWidth + 5) * 8) / 2;

		/* deck */
		InnerHolder holder = holders.get(0);
		holder.setCanMove(false);
		holder.addSlot(new DeckEmpty());
		holder.setRect(left, top, cardWidth, cardHeight);

		/* waste */
		left += 10 + cardWidth;
		// The waste sits 10 to the right of the deck, and the compulsory pile another 25 beyond
		// the waste.
		holder = holders.get(1);
		holder.setCanMove(true);
		holder.addSlot(new NoneSlot());
		holder.setRect(left, top, cardWidth, cardHeight);

		/* compulsory */
		left += 25 + cardWidth;
		holder = holders.get(2);
		holder.setCanMove(true);
		holder.setOrientation(HolderOrientationType.LANDSCAPE);
		holder.addSlot(new NoneSlot());
		holder.setRect(left, top, cardWidth, cardHeight);

		top = (int) cardHeight + 10 + (int) cardHeight + 10;

		// The column row is two card heights plus gaps down, centred for nine columns with the
		// same formula.
		left = 96 + (field_width - 96 - ((int) cardWidth + 5) * 9) / 2;

		for (int i = 11, j = 0; i < 20; ++i, ++j) {
			InnerHolder column = holders.get(i);
			column.setOrientation(HolderOrientationType.PORTRAIT);
			column.setCanMove(true);
			// EmptySlot has no card, so check never accepts a card onto an empty column. Only
			// actionPerformed fills one, and only from the waste.
			column.addSlot(new EmptySlot());
			column.setRect(left + (((int) cardWidth + 5) * j), top, cardWidth, cardHeight);
		}

		available_moves = new ArrayList<int[]>();
	}

	private void randomGame() {
		int index;
		/* key card and foundation slots */
		{
			// Key value, marker type and deal are all fresh, so randomGame must run on holders
			// just built by allocate.
			keyCardValue = Random.random(13);
			L.d("this.keyCardValue:" + keyCardValue);

			// Indexes values() with getValue, so this assumes SLOT_A_CARDS's value equals its
			// position in values() and that the following constants run in rank order.
			index = CardSlotType.SLOT_A_CARDS.getValue() + keyCardValue;
			L.d("slotValueIndex:" + index);

			CardSlotType keySlotType = CardSlotType.values()[index];

			for (int i = 3; i < 11; ++i) {
				holders.get(i).addSlot(new SpecSlotCard(this, keySlotType));
			}
		}

		// Two full packs, each Card constant twice, shuffled several times before dealing.
		LinkedList<Card> all = new LinkedList<Card>();

		all.addAll(Arrays.asList(Card.values()));
		all.addAll(Arrays.asList(Card.values()));

		Collections.shuffle(all);
		Collections.shuffle(all);
		Collections.shuffle(all);
		Collections.shuffle(all);
		Collections.shuffle(all);

		/* compulsory cards */
		{
			// Ten random cards leave the pack for the compulsory pile, face up.
			for (int i = 0; i < 10; ++i) {
				index = Random.random(all.size());
				Card card = all.get(index);
				all.remove(index);
				holders.get(2).addSlot(new CardSlot(card));
			}
		}

		InnerHolder holder = holders.get(0);
		int i = 0;
		Card keyCard = null;
		// The first card of key rank is held back for foundation 3. All other cards go to the deck
		// face down in list order, so the last card of the list ends on top.
		for (Card card : all) {
			if (i == 0 && card.mValue.getValue() == keyCardValue) {
				i = 1;
				keyCard = card;
			} else {
				CardSlot slot = new CardSlot(card);
				slot.setVisible(false);
				holder.addSlot(slot);
			}
		}

		CardSlot slot = new CardSlot(keyCard);
		slot.setVisible(true);
		holders.get(3).addSlot(slot);

		// Deals from the deck top until nine cards have gone to columns. A card that fits
		// foundation j, checked with waste rules while reading the deck's top through the third
		// argument, goes there and j advances; otherwise it starts the next column. For example,
		// with key 5, a 6 of the other colour parity lands on foundation 3, after which foundation
		// 4 needs another 5.
		for (int z = 0, j = 3, k = 11; z < 9;) {
			if (check(1, j, 0)) {
				CardSlotInterface move_card = holder.removeTop();
				((CardSlot) move_card).setVisible(true);
				holders.get(j).addSlot(move_card);

				++j;
			} else {
				CardSlotInterface move_card = holder.removeTop();
				((CardSlot) move_card).setVisible(true);
				holders.get(k).addSlot(move_card);

				++z;
				++k;
			}

		}

		// One more card turns up on the waste to start play.
		InnerHolder waste = holders.get(1);

		CardSlotInterface card = holder.removeTop();
		((CardSlot) card).setVisible(true);
		waste.addSlot(card);

		// Serialises the deal: the key value, then for each holder its key, its count of real
		// cards, and each card's colour and value. The base slot is skipped, and so is the marker
		// on foundations. newGame(false) replays this image and save stores it.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeInt(keyCardValue);

			for (int v = 0, starts = 1; v < 20; ++v) {

				InnerHolder targetHolder = holders.get(v);
				dos.writeInt(v);

				if (v < 3 || v >= 11) {
					starts = 1;
				} else {
					starts = 2;
				}

				dos.writeInt(targetHolder.getSize() - starts);

				for (int z = starts; z < targetHolder.getSize(); ++z) {
					card = targetHolder.stack.get(z);
					dos.writeInt(card.getCard().mColor.getValue());
					dos.writeInt(card.getCard().mValue.getValue());
				}
			}

			bos.close();
			initBuffer = ByteBuffer.wrap(bos.toByteArray());
		} catch (IOException e) {
			// An empty image makes newGame(false) deal a random game instead.
			initBuffer = ByteBuffer.wrap(new byte[0]);
		}
	}

	private ByteBuffer initBuffer;

	/**
	 * Checks a move using the source holder's own top card.
	 */
	private boolean check(int from, int to) {
		return check(from, to, -1);
	}

	/**
	 * from selects which rules apply, and keyHolderFrom, unless it is -1, names the holder whose
	 * top card is tested; randomGame passes 0 to test the deck top under waste rules. Only the
	 * waste, the compulsory pile and columns may move, only onto foundations or columns; every
	 * other case returns false.
	 */
	private boolean check(int from, int to, int keyHolderFrom) {

		if (keyHolderFrom == -1) {
			keyHolderFrom = from;
		}

		InnerHolder holderFrom = holders.get(keyHolderFrom);
		InnerHolder holderTo = holders.get(to);

		CardSlotInterface stackFrom = holderFrom.getTop();
		CardSlotInterface stackTo = holderTo.getTop();

		if (from == 1 || from == 2 || (from >= 11 && from < 20)) {
			if (to >= 3 && to <= 10) {
				// foundation: the key card on an empty one, otherwise alternate colour and one rank up
				Card card1 = stackTo.getCard();
				Card card2 = stackFrom.getCard();

				if (card2 != null) {

					if (card1 == null) {
						if (card2.mValue.ordinal() == keyCardValue) {
							return true;
						}

					} else {

						// Base slot, marker and 13 cards make 15, so a full foundation accepts
						// nothing more.
						if (holderTo.getSize() == 15) {
							return false;
						}

						// Colours are compared by parity: the two cards must differ in getValue()
						// % 2.
						int color1 = card1.mColor.getValue() % 2;
						if (card2.mColor.getValue() % 2 != color1) {
							int z = card2.mValue.getValue();
							int r = card1.mValue.getValue();

							// The moving card must be one above the top, wrapping around: a top of
							// 4 takes 5 (diff -1), and a top of 12 takes 0 (diff 12).
							int diff = r - z;
							if (diff == -1 || diff == 12) {
								return true;
							}

						}

					}
				}
			} else if (to >= 11 && to < 20) {
				// tableau: alternate colour and one rank down, never from the compulsory pile
				if (from != 2) {

					// An empty column shows its EmptySlot, whose card is null, so this branch
					// returns false for it.
					Card card1 = stackTo.getCard();
					Card card2 = stackFrom.getCard();

					if (card1 != null && card2 != null) {
						int color1 = card1.mColor.getValue() % 2;
						if (card2.mColor.getValue() % 2 != color1) {
							int z = card2.mValue.getValue();
							int r = card1.mValue.getValue();

							// The moving card must be one below the top, wrapping around: a top of
							// 5 takes 4 (diff 1), and a top of 0 takes 12 (diff -12).
							int diff = r - z;
							if (diff == 1 || diff == -12) {
								return true;
							}

						}

					}

				}

			}

		}

		return false;
	}

	/**
	 * Does one follow-up step per call. It continues a pending undo or redo chain, drops the redo
	 * history after a new move, refills an empty waste from the deck, or makes one automatic move
	 * from the waste. Each automatic step is flagged chained so that undo takes it back together
	 * with the move before it.
	 */
	@Override
	public void actionPerformed() {
		
		if (isGameClosed)
			return;

		// A pending chain comes first, and buttonClicked decides whether that chain continues.
		if (enterUndo) {
			buttonClicked("undo");
			return;
		} else if (enterRedo) {
			buttonClicked("redo");
			return;
		}

		// Only a call that follows a fresh move clears redo. Resetting the flags makes the next
		// call count as fresh again.
		if (undoClicked || redoClicked) {
			undoClicked = false;
			redoClicked = false;
		} else {
			redoStack.clear();
			callbacks.updateButtonEnabled("redo", false);
		}

		InnerHolder holderFrom = holders.get(1);
		InnerHolder holderDeck = holders.get(0);

		// If the waste holds only its base slot and the deck still has cards, the deck top is
		// dealt through its own click handler, which pushes {0,1,0}. That record is then flagged
		// chained in place.
		if (holderFrom.getSize() == 1 && holderDeck.getSize() != 1) {
			CardSlotInterface stackDeck = holderDeck.getTop();
			stackDeck.onSingleClick();

			if (undoStack.size() > 0) {
				int[] changes = undoStack.pop();
				changes[2] = 1;
				undoStack.push(changes);
			}

			return;
		}

		int i = 3, j = 11;

		// The waste top goes to the first foundation still showing only its marker, provided check
		// accepts it, which means the waste shows a card of the key rank.
		for (; i < 11; ++i) {
			InnerHolder foundation = this.holders.get(i);
			CardSlotInterface top = foundation.getTop();

			if (top instanceof SpecSlotCard && check(1, i)) {
				// Automatic moves are flagged chained and are not counted in total_moves.
				int[] changes = new int[] { 1, i, 1 };

				callbacks.moveCardBegin(1, i);
				foundation.addSlot(holderFrom.removeTop());
				callbacks.moveCardEnd(1, i);

				undoStack.push(changes);
				updateStates();

				return;
			}

		}

		for (; j < 20; ++j) {
			InnerHolder column = this.holders.get(j);
			// An empty column, holding only its EmptySlot, takes the waste top with no rank check.
			// Only the first empty column is filled per call.
			if (column.getSize() == 1 && holderFrom.getSize() > 1) {

				int[] changes = new int[] { 1, j, 1 };

				callbacks.moveCardBegin(1, j);
				column.addSlot(holderFrom.removeTop());
				callbacks.moveCardEnd(1, j);

				undoStack.push(changes);
				updateStates();

				return;
			}

		}

	}

	/**
	 * Engine request to move the top card of holder parent onto holder parentToMove. Dropping back
	 * on the same holder reports success without moving anything. The deck, the waste, the
	 * compulsory pile and -1 are refused as targets.
	 */
	@Override
	public boolean tryToMove(int parent, int parentToMove) {
		if (parent == parentToMove)
			return true;

		if (parentToMove == 0 || parentToMove == 1 || parentToMove == -1 || parentToMove == 2) {
			return false;
		}

		if (check(parent, parentToMove)) {
			move(parent, parentToMove);
			updateStates();
			return true;
		}

		return false;
	}

	/**
	 * Moves one top card without testing it, records an unchained undo entry and counts it.
	 * tryToMove checks the move before calling this.
	 */
	public void move(int from, int to) {

		InnerHolder holderFrom = holders.get(from);
		InnerHolder holderTo = holders.get(to);
		int[] changes = new int[] { from, to, 0 };

		undoStack.push(changes);
		holderTo.addSlot(holderFrom.removeTop());
		
		total_moves++;
	}

	private int field_height;
	private int field_width;

	/**
	 * Pushes button states and the move count, then returns early on a win, which is all eight
	 * foundations at 15 slots. Otherwise the game is over only when the deck is empty, the waste
	 * is empty or recycling is forbidden, and the rebuilt move list is empty. The list holds moves
	 * from any feeding source to a foundation, waste to column, and column to column; empty
	 * columns never appear because check refuses them.
	 */
	private void updateStates() {
		
		if (isGameClosed)
			return;
		
		callbacks.updateButtonEnabled("undo", undoStack.size() > 0);
		callbacks.updateButtonEnabled("redo", redoStack.size() > 0);
		callbacks.setTotalMoves(total_moves);

		boolean isGameWin = true;
		for (int i = 3; i <= 10; ++i) {
			if (holders.get(i).getSize() != 15) {
				isGameWin = false;
				break;
			}
		}

		if (isGameWin) {
			callbacks.winGame();
			return;
		}

		boolean isGameOver = true;

		if (holders.get(0).getSize() > 1) {
			isGameOver = false;
		}

		if (!isMaxComplexity) {
			if (holders.get(1).getSize() > 1) {
				isGameOver = false;
			}
		}

		available_moves.clear();

		for (int i : hsHelperForAvailableMove) {
			for (int j = 3; j < 11; ++j) {
				if (check(i, j)) {
					available_moves.add(new int[] { i, j });
				}
			}
		}

		for (int i = 11; i < 20; ++i) {
			if (check(1, i)) {
				available_moves.add(new int[] { 1, i });
			}
		}

		for (int i = 11; i < 20; ++i) {
			for (int j = 11; j < 20; ++j) {
				if (j == i)
					continue;

				if (check(i, j)) {
					available_moves.add(new int[] { i, j });
				}
			}

		}

		if (isGameOver) {
			if (available_moves.size() > 0)
				isGameOver = false;
			else
				isGameOver = true;
		}

		if (isGameOver)
			callbacks.gameOver();

	}

	/**
	 * Resets through allocate, then deals at random when forced or when initBuffer is empty, and
	 * otherwise replays initBuffer so the same deal is played again. The replay reads the format
	 * written in randomGame: markers go onto foundations before their cards, deck cards are face
	 * down and all others are face up.
	 */
	@Override
	public void newGame(boolean isForce) {

		allocate();

		if (isForce) {
			randomGame();
		} else {

			byte[] array = initBuffer.array();
			if (array.length == 0) {
				randomGame();
			} else {

				try {
					ByteArrayInputStream bis = new ByteArrayInputStream(array);
					DataInputStream dis = new DataInputStream(bis);

					keyCardValue = dis.readInt();
					L.d("this.keyCardValue:" + keyCardValue);

					int index = CardSlotType.SLOT_A_CARDS.getValue() + keyCardValue;
					L.d("slotValueIndex:" + index);
					CardSlotType keySlotType = CardSlotType.values()[index];

					for (int v = 0; v < 20; ++v) {
						int key = dis.readInt();
						InnerHolder targetHolder = holders.get(key);

						if (key >= 3 && key < 11) {
							targetHolder.addSlot(new SpecSlotCard(this, keySlotType));
						}

						int size = dis.readInt();
						for (int i = 0; i < size; ++i) {
							int color = dis.readInt();
							int value = dis.readInt();
							// Each card is looked up by its colour and value through
							// Cards.cardsMap.
							Card card = Cards.cardsMap.get(Cards.getHash(color, value));

							CardSlot slot = new CardSlot(card);
							if (key == 0)
								slot.setVisible(false);

							targetHolder.addSlot(slot);
						}
					}

					bis.close();
				} catch (IOException e) {
					randomGame();
				}
			}

		}

		// Views are initialised only after every holder is filled, and then state is refreshed.
		callbacks.initHolders();

		updateStates();
	}

	/**
	 * Refreshes views and state for the holders already present, as after load.
	 */
	@Override
	public void continueGame() {
		callbacks.initHolders();
		updateStates();
	}

	@Override
	public float getCardCoef() {
		return 0.9f;
	}

	private GameCallbacksInterface callbacks;

	@Override
	public void setCallbacks(GameCallbacksInterface callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Adds one to the elapsed-time counter per call and reports it; save and load keep the
	 * counter.
	 */
	@Override
	public void increaseTime() {
		total_times++;
		callbacks.setTotalTime(total_times);
	}

	/**
	 * Static, so these are shared by every Game and by the static slot classes, which report them
	 * as their size. They must be set by setCardInitSize before allocate uses them.
	 */
	private static float cardWidth;
	private static float cardHeight;

	@Override
	public void setCardInitSize(int cw, int ch) {
		// Scaled by getCardCoef, so a 100 by 140 card becomes 90 by 126.
		cardWidth = cw * getCardCoef();
		cardHeight = ch * getCardCoef();
	}

	@Override
	public void setGameFieldSize(int width, int height) {
		this.field_width = width;
		this.field_height = height;
	}

	@Override
	public ArrayList<HolderInterface> getHolders() {
		return this.holders_itfs;
	}

	private boolean isGameClosed = false;
	
	/**
	 * Handles undo, redo and help, then always refreshes state. Each undo or redo is counted as a
	 * move in total_moves.
	 */
	@Override
	public void buttonClicked(String button) {

		if (button.equals("undo")) {
			if (undoStack.size() > 0) {

				total_moves++;

				int changes[] = undoStack.pop();

				// Undo of a deal puts the waste top back face down on the deck. If the waste shows
				// no card, nothing moves and the record is not kept for redo.
				if (changes[0] == 0 && changes[1] == 1) {
					InnerHolder holderFrom = holders.get(1);
					CardSlotInterface stackTo = holderFrom.getTop();

					InnerHolder holderTo = holders.get(0);
					if (stackTo instanceof CardSlot) {
						((CardSlot) stackTo).setVisible(false);
						callbacks.moveCardBegin(1, 0);
						holderTo.addSlot(holderFrom.removeTop());
						callbacks.moveCardEnd(1, 0);

						redoStack.push(changes);
					}

				} else if (changes[0] == 1 && changes[1] == 0) {
					// Undo of a recycle moves deck cards back face up onto the waste until only
					// the deck's base remains. Popping reverses the order again, so the waste
					// returns to its old order.
					InnerHolder holderFrom = holders.get(1);
					InnerHolder holderTo = holders.get(0);
					while (holderTo.getSize() > 1) {
						CardSlotInterface card = holderTo.removeTop();
						if (card instanceof CardSlot) {
							((CardSlot) card).setVisible(true);
							holderFrom.addSlot(card);
						}

					}

					callbacks.updateCards(holderFrom.stack);
					callbacks.updateTopCards(true);

					redoStack.push(changes);
				} else {
					// Undo of a single-card move takes the top of the destination back to the
					// source.
					InnerHolder holderFrom = holders.get(changes[0]);
					InnerHolder holderTo = holders.get(changes[1]);

					callbacks.moveCardBegin(changes[1], changes[0]);
					holderFrom.addSlot(holderTo.removeTop());
					callbacks.moveCardEnd(changes[1], changes[0]);

					redoStack.push(changes);
				}

				// A chained record sets enterUndo, so the next actionPerformed undoes one more
				// record.
				if (changes[2] == 1) {
					enterUndo = true;
				} else {
					enterUndo = false;
				}

				undoClicked = true;
				callbacks.undoredo();
			} else {
				enterUndo = false;
			}
		} else if (button.equals("redo")) {
			if (redoStack.size() > 0) {

				total_moves++;

				int changes[] = redoStack.pop();

				// Redo of a deal turns the deck top face up and deals it to the waste again.
				if (changes[0] == 0 && changes[1] == 1) {
					InnerHolder holderFrom = holders.get(1);
					InnerHolder holderTo = holders.get(0);

					CardSlotInterface stackTo = holderTo.getTop();

					if (stackTo instanceof CardSlot) {
						((CardSlot) stackTo).setVisible(true);
						callbacks.moveCardBegin(0, 1);
						holderFrom.addSlot(holderTo.removeTop());
						callbacks.moveCardEnd(0, 1);

						undoStack.push(changes);
					}
				} else if (changes[0] == 1 && changes[1] == 0) {
					// Redo of a recycle moves the waste back face down onto the deck, as
					// DeckEmpty's click does.
					InnerHolder holderFrom = holders.get(1);
					InnerHolder holderTo = holders.get(0);

					while (holderFrom.getSize() > 1) {
						CardSlotInterface card = holderFrom.removeTop();
						if (card instanceof CardSlot) {
							((CardSlot) card).setVisible(false);
							holderTo.addSlot(card);
						}
					}

					callbacks.updateCards(holderTo.stack);
					callbacks.updateTopCards(true);

					undoStack.push(changes);
				} else {
					InnerHolder holderFrom = holders.get(changes[0]);
					InnerHolder holderTo = holders.get(changes[1]);

					callbacks.moveCardBegin(changes[0], changes[1]);
					holderTo.addSlot(holderFrom.removeTop());
					callbacks.moveCardEnd(changes[0], changes[1]);

					undoStack.push(changes);
				}

				// A chained record next on the redo stack leaves enterRedo set so it is redone too.
				if (redoStack.size() > 0 && redoStack.peek()[2] == 1) {
					enterRedo = true;
				} else {
					enterRedo = false;
				}

				redoClicked = true;
				callbacks.undoredo();

			} else {
				enterRedo = false;
			}
		} else if (button.equals("help")) {

			// Highlights one random legal move from the last computed list, or does nothing when
			// that list is empty.
			if (available_moves.size() > 0) {
				int index = Random.random(available_moves.size());
				int changes[] = available_moves.get(index);

				callbacks.backlightCards(changes[0], changes[1]);
			}

		}

		updateStates();
	}

	/**
	 * Writes the version, the length-prefixed deal image and the key value. Then it writes the
	 * current layout in the deal format, the undo and redo records from bottom to top, and finally
	 * total_moves and total_times. load reads in the same order, and pushing records in read order
	 * rebuilds both stacks as they were.
	 */
	@Override
	public ByteBuffer save() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		dos.writeInt(version);

		byte[] array = initBuffer.array();
		dos.writeInt(array.length);
		dos.write(array);

		dos.writeInt(keyCardValue);

		for (int i = 0, starts = 1; i < 20; ++i) {

			InnerHolder targetHolder = holders.get(i);

			dos.writeInt(i);

			if (i < 3 || i >= 11) {
				starts = 1;
			} else {
				starts = 2;
			}

			dos.writeInt(targetHolder.getSize() - starts);

			for (int z = starts; z < targetHolder.getSize(); ++z) {
				CardSlotInterface card = targetHolder.stack.get(z);
				dos.writeInt(card.getCard().mColor.getValue());
				dos.writeInt(card.getCard().mValue.getValue());
			}
		}

		dos.writeInt(undoStack.size());
		for (int[] record : undoStack) {
			dos.writeInt(record[0]);
			dos.writeInt(record[1]);
			dos.writeInt(record[2]);
		}

		dos.writeInt(redoStack.size());
		for (int[] record : redoStack) {
			dos.writeInt(record[0]);
			dos.writeInt(record[1]);
			dos.writeInt(record[2]);
		}

		dos.writeInt(total_moves);
		dos.writeInt(total_times);

		byte[] bytes = bos.toByteArray();
		bos.close();
		return ByteBuffer.wrap(bytes);
	}

	/**
	 * Rebuilds a game from save's image. Cards and records are appended to the holders and stacks
	 * it finds, so it expects holders with only their base slots and empty histories, as allocate
	 * leaves them. A version mismatch throws before any holder changes.
	 */
	@Override
	public void load(ByteBuffer bb) throws IOException {

		if (holders == null)
			allocate();

		ByteArrayInputStream bis = new ByteArrayInputStream(bb.array());
		DataInputStream dis = new DataInputStream(bis);

		int readedVersion = dis.readInt();
		if (version != readedVersion)
			throw new IOException("Different Versions");

		int length = dis.readInt();
		byte[] bytes = new byte[length];
		dis.read(bytes);
		initBuffer = ByteBuffer.wrap(bytes);

		keyCardValue = dis.readInt();
		L.d("this.keyCardValue:" + keyCardValue);

		int index = CardSlotType.SLOT_A_CARDS.getValue() + keyCardValue;
		L.d("slotValueIndex:" + index);
		CardSlotType keySlotType = CardSlotType.values()[index];

		for (int v = 0; v < 20; ++v) {
			int key = dis.readInt();
			InnerHolder targetHolder = holders.get(key);

			if (key >= 3 && key < 11) {
				targetHolder.addSlot(new SpecSlotCard(this, keySlotType));
			}

			int size = dis.readInt();
			for (int i = 0; i < size; ++i) {
				int color = dis.readInt();
				int value = dis.readInt();
				Card card = Cards.cardsMap.get(Cards.getHash(color, value));

				CardSlot slot = new CardSlot(card);
				if (key == 0)
					slot.setVisible(false);

				targetHolder.addSlot(slot);
			}
		}

		// Each triple is read in from, to, chained order, matching save.
		length = dis.readInt();
		for (int i = 0; i < length; ++i) {

			undoStack.push(new int[] { dis.readInt(), dis.readInt(), dis.readInt() });
		}

		length = dis.readInt();
		for (int i = 0; i < length; ++i) {

			redoStack.push(new int[] { dis.readInt(), dis.readInt(), dis.readInt() });
		}

		total_moves = dis.readInt();
		total_times = dis.readInt();

	}

	/**
	 * Afterwards actionPerformed and updateStates return at once, so no callbacks reach a closed
	 * game.
	 */
	@Override
	public void closeGame() {
		isGameClosed = true;
	}

	/**
	 * One pile: a stack of slots whose bottom entry is a placeholder, plus its layout rectangle
	 * and whether the engine may drag from it.
	 */
	class InnerHolder implements HolderInterface{

		private Stack<CardSlotInterface> stack = new Stack<CardSlotInterface>();
		private boolean isDrawAllStack;
		final int key;
		private final Game game;
		private int x;
		private int y;
		private float width;
		private float height;
		private int offsets[];
		private HolderOrientationType orientation;

		private boolean canMove;

		public InnerHolder(Game game, int key) {
			orientation = HolderOrientationType.NONE;
			this.key = key;
			this.game = game;
			this.offsets = new int[2];
			this.offsets[0] = 18;
			this.offsets[1] = 25;
		}

		/**
		 * Each slot learns its holder and its stack position, which CardSlot uses to tell whether
		 * it is the top.
		 */
		public void addSlot(CardSlotInterface instace) {
			instace.setParent(this);
			instace.setIndex(this.stack.size());
			this.stack.push(instace);
		}

		/**
		 * Never empty after allocate because of the base slot.
		 */
		public CardSlotInterface getTop() {
			return this.stack.peek();
		}

		private void setRect(int x, int y, float width, float height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		private void setCanMove(boolean canMove) {
			this.canMove = canMove;
		}

		public int getX() {
			return this.x;
		}

		public int getY() {
			return this.y;
		}

		public int getKey() {
			return this.key;
		}

		public float getWidth() {
			return this.width;
		}

		public float getHeight() {
			return this.height;
		}

		public boolean isCanMove() {
			return this.canMove;
		}

		private Game getGame() {
			return this.game;
		}

		/**
		 * Callers keep the base slot, so their loops stop at size 1.
		 */
		private CardSlotInterface removeTop() {
			return stack.pop();
		}

		private int getSize() {
			return stack.size();
		}

		public void setOrientation(HolderOrientationType type) {
			this.orientation = type;
		}

		@Override
		public HolderOrientationType getOrientation() {
			return this.orientation;
		}

		@Override
		public int[] getOffsetOrientation() {
			return this.offsets;
		}

		/**
		 * Returns the live stack, so the engine sees every later change.
		 */
		@Override
		public List<CardSlotInterface> getCardSlots() {
			return stack;
		}

	}

	/**
	 * Marker on each foundation that names the key rank through its CardSlotType. It has no card,
	 * so check treats a foundation showing it as empty. It is clickable but never selectable, and
	 * its clicks do nothing.
	 */
	private static class SpecSlotCard implements CardSlotInterface {

		private boolean canMoveHolder = false;
		private int index;
		private final Game game;
		HolderInterface parent;
		private final CardSlotType cst;
		private final CardSlotSelectParams cssp;

		public SpecSlotCard(Game instance, CardSlotType cst) {
			this.game = instance;
			this.cst = cst;
			this.cssp = new CardSlotSelectParams();
			this.cssp.IsCanClicked = true;
			this.cssp.IsCanSelected = false;
		}

		public boolean isCanClick() {
			return true;
		}

		public boolean isDraw() {
			return true;
		}

		@Override
		public float getWidth() {
			return cardWidth;
		}

		@Override
		public float getHeight() {
			return cardHeight;
		}

		public boolean isHideCard() {
			return false;
		}

		public CardSlotType getType() {
			return this.cst;
		}

		@Override
		public Card getCard() {
			return null;
		}

		@Override
		public void setParent(HolderInterface parent) {
			this.parent = parent;
		}

		@Override
		public boolean isCanMoveHolder() {
			// Dragging from the slot is allowed exactly when its holder allows it.
			return parent.isCanMove();
		}

		@Override
		public void onDoubleClick() {
		}

		@Override
		public boolean isCanMove() {
			return false;
		}

		@Override
		public void onSingleClick() {
		}

		@Override
		public HolderInterface getParentHolderInstance() {
			return parent;
		}

		@Override
		public int getParentHolder() {
			return parent.getKey();
		}

		@Override
		public int getIndex() {
			return this.index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public CardSlotSelectParams getSelectParams() {
			return this.cssp;
		}

	}

	/**
	 * Base of the waste, the compulsory pile and the foundations: not drawn, not clickable and
	 * without a card.
	 */
	private static class NoneSlot implements CardSlotInterface {

		private int index;
		HolderInterface parent;
		private final CardSlotSelectParams cssp;

		public NoneSlot() {
			this.cssp = new CardSlotSelectParams();
			this.cssp.IsCanClicked = false;
			this.cssp.IsCanSelected = false;
		}

		public boolean isCanClick() {
			return false;
		}

		@Override
		public float getWidth() {
			return cardWidth;
		}

		@Override
		public float getHeight() {
			return cardHeight;
		}

		public boolean isDraw() {
			return false;
		}

		public boolean isHideCard() {
			return false;
		}

		@Override
		public CardSlotType getType() {
			return CardSlotType.SLOT_NONE;
		}

		@Override
		public Card getCard() {
			return null;
		}

		@Override
		public void setParent(HolderInterface parent) {
			this.parent = parent;
		}

		@Override
		public boolean isCanMoveHolder() {
			return false;
		}

		@Override
		public void onDoubleClick() {
		}

		@Override
		public boolean isCanMove() {
			return false;
		}

		@Override
		public void onSingleClick() {
		}

		@Override
		public HolderInterface getParentHolderInstance() {
			return parent;
		}

		@Override
		public int getParentHolder() {
			return parent.getKey();
		}

		@Override
		public int getIndex() {
			return this.index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public CardSlotSelectParams getSelectParams() {
			return this.cssp;
		}

	}

	/**
	 * Drawn, clickable base of the deck; it shows when the deck is empty, and a click on it
	 * recycles the waste.
	 */
	private static class DeckEmpty implements CardSlotInterface {

		private int index;
		HolderInterface parent;
		private final CardSlotSelectParams cssp;

		public DeckEmpty() {
			this.cssp = new CardSlotSelectParams();
			this.cssp.IsCanClicked = true;
			this.cssp.IsCanSelected = false;
		}

		public boolean isCanClick() {
			return true;
		}

		public boolean isDraw() {
			return true;
		}

		public boolean isHideCard() {
			return false;
		}

		public CardSlotType getType() {
			return CardSlotType.SLOT_DECK_EMPTY;
		}

		@Override
		public Card getCard() {
			return null;
		}

		@Override
		public void setParent(HolderInterface parent) {
			this.parent = parent;
		}

		@Override
		public float getWidth() {
			return cardWidth;
		}

		@Override
		public float getHeight() {
			return cardHeight;
		}

		@Override
		public boolean isCanMoveHolder() {
			return parent.isCanMove();
		}

		@Override
		public void onDoubleClick() {
		}

		@Override
		public boolean isCanMove() {
			return false;
		}

		/**
		 * Moves every waste card face down onto the deck. A waste of base, a, b, c becomes a deck
		 * of base, c, b, a, so a, the earliest dealt card, is dealt again first. It records
		 * {1,0,0}, then refreshes state and the deck view.
		 */
		@Override
		public void onSingleClick() {

			Game instance = ((InnerHolder) parent).getGame();

			// the waste is not recycled into the deck at maximum complexity
			if (instance.isMaxComplexity)
				return;

			InnerHolder holderTo = instance.holders.get(0);
			InnerHolder holderFrom = instance.holders.get(1);

			while (holderFrom.getSize() > 1) {
				CardSlotInterface card = holderFrom.removeTop();
				L.d("" + card);
				if (card instanceof CardSlot) {
					((CardSlot) card).setVisible(false);
					holderTo.addSlot(card);
				}
			}

			instance.undoStack.push(new int[] { 1, 0, 0 });

			instance.updateStates();

			instance.callbacks.updateCards(holderTo.stack);
			instance.callbacks.updateTopCards(true);
		}

		@Override
		public HolderInterface getParentHolderInstance() {
			return parent;
		}

		@Override
		public int getParentHolder() {
			return parent.getKey();
		}

		@Override
		public int getIndex() {
			return this.index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public CardSlotSelectParams getSelectParams() {
			return this.cssp;
		}
	}

	/**
	 * Drawn base of each column, without a card and not clickable.
	 */
	private static class EmptySlot implements CardSlotInterface {

		private int index;
		HolderInterface parent;
		private final CardSlotSelectParams cssp;

		public EmptySlot() {
			this.cssp = new CardSlotSelectParams();
			this.cssp.IsCanClicked = false;
			this.cssp.IsCanSelected = false;
		}

		public boolean isCanClick() {
			return false;
		}

		@Override
		public float getWidth() {
			return cardWidth;
		}

		@Override
		public float getHeight() {
			return cardHeight;
		}

		public boolean isDraw() {
			return true;
		}

		public boolean isHideCard() {
			return false;
		}

		public CardSlotType getType() {
			return CardSlotType.SLOT_EMPTY;
		}

		@Override
		public Card getCard() {
			return null;
		}

		@Override
		public void setParent(HolderInterface parent) {
			this.parent = parent;
		}

		@Override
		public boolean isCanMoveHolder() {
			return parent.isCanMove();
		}

		@Override
		public void onDoubleClick() {
		}

		@Override
		public boolean isCanMove() {
			return false;
		}

		@Override
		public void onSingleClick() {
		}

		@Override
		public HolderInterface getParentHolderInstance() {
			return parent;
		}

		@Override
		public int getParentHolder() {
			return parent.getKey();
		}

		@Override
		public int getIndex() {
			return this.index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public CardSlotSelectParams getSelectParams() {
			return this.cssp;
		}
	}

	/**
	 * A real card. isHide marks it face down, which is how every deck card is kept.
	 */
	private static class CardSlot implements CardSlotInterface {

		final Card card;
		private int index;
		HolderInterface parent;
		private final CardSlotSelectParams cssp;
		private boolean isHide = false;

		public CardSlot(Card card) {
			this.card = card;
			this.cssp = new CardSlotSelectParams();
		}

		public boolean isCanClick() {
			return true;
		}

		public boolean isDraw() {
			return true;
		}

		@Override
		public float getWidth() {
			return cardWidth;
		}

		@Override
		public float getHeight() {
			return cardHeight;
		}

		public boolean isHideCard() {
			return isHide;
		}

		public CardSlotType getType() {
			return CardSlotType.SLOT_CARD;
		}

		private void setVisible(boolean isVisible) {
			this.isHide = !isVisible;
		}

		@Override
		public Card getCard() {
			return this.card;
		}

		@Override
		public void setParent(HolderInterface parent) {
			this.parent = parent;
		}

		@Override
		public boolean isCanMoveHolder() {
			return parent.isCanMove();
		}

		/**
		 * From the waste, the compulsory pile or a column, plays the holder's top card to the
		 * first foundation from 3 upward that accepts it. From the deck or a foundation nothing
		 * happens. The move can be undone but is not counted in total_moves.
		 */
		@Override
		public void onDoubleClick() {

			int from = this.parent.getKey();
			if ((from == 1 || from == 2) || (from >= 11 && from < 20)) {

				// send the card to the first foundation that accepts it
				InnerHolder holderFrom = (InnerHolder) this.parent;

				for (int j = 3; j < 11; ++j) {
					InnerHolder holderTo = (InnerHolder) holderFrom.game.getHolders().get(j);
					if (holderTo.getGame().check(from, j)) {
						int[] changes = new int[] { from, j, 0 };
						holderTo.getGame().undoStack.push(changes);

						holderTo.getGame().callbacks.moveCardBegin(from, j);
						holderTo.addSlot(holderFrom.removeTop());
						holderTo.getGame().callbacks.moveCardEnd(from, j);

						holderTo.getGame().updateStates();
						break;
					}
				}

			}

		}

		/**
		 * Only for the deck: deals the deck's top card face up to the waste and records {0,1,0}.
		 */
		@Override
		public void onSingleClick() {

			int keyParent = this.parent.getKey();

			if (keyParent == 0) {

				Game instance = ((InnerHolder) parent).getGame();
				InnerHolder holderFrom = instance.holders.get(0);
				InnerHolder holderTo = instance.holders.get(1);

				CardSlotInterface card = holderFrom.getTop();

				if (card instanceof CardSlot) {
					((CardSlot) card).setVisible(true);
					instance.callbacks.moveCardBegin(holderFrom.getKey(), holderTo.getKey());
					holderTo.addSlot(holderFrom.removeTop());
					instance.callbacks.moveCardEnd(holderFrom.getKey(), holderTo.getKey());

					instance.undoStack.push(new int[] { 0, 1, 0 });

					instance.updateStates();
				}
			}
		}

		@Override
		public HolderInterface getParentHolderInstance() {
			return this.parent;
		}

		@Override
		public int getParentHolder() {
			return this.parent.getKey();
		}

		@Override
		public int getIndex() {
			return this.index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

		/**
		 * Only the top card is made selectable and clickable. A lower card is made unselectable,
		 * and its clicked flag keeps its last value.
		 */
		@Override
		public CardSlotSelectParams getSelectParams() {
			if (this.index == ((InnerHolder) parent).getSize() - 1) {
				this.cssp.IsCanClicked = true;
				this.cssp.IsCanSelected = true;
			} else
				this.cssp.IsCanSelected = false;
			return this.cssp;
		}

	}

}
