package com.renletro.callback;

/** What {@link com.renletro.card.CardReader#startDetection} found. */
public interface CardCallback {
	void onCardError();

	void onCardMag();

	void onCardIC();

	void onCardTap();
}
