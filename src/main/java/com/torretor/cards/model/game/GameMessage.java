/*
 * Holds a message with a numeric uid and maps the twelve emoji codes to drawable resources.
 */
package com.torretor.cards.model.game;

import com.torretor.cards.R;

public class GameMessage {
	public long uid;
	public String message;
	public GameMessage(long uid, String message) {
		this.uid = uid;
		this.message = message;
	}

	public int getEmoji() {
		String[] codes = new String[]{"e-l","e-wi","e-h","e-il","e-s","e-m","e-wo","e-d","e-sus","e-sur","e-sca","e-smi"};
		int[] drawables = new int[]{R.drawable.ic_lovely,R.drawable.ic_wink,R.drawable.ic_hilarious,R.drawable.ic_in_love,R.drawable.ic_sunglasses,R.drawable.ic_moustache,R.drawable.ic_worried,R.drawable.ic_dead,R.drawable.ic_suspect,R.drawable.ic_surprised,R.drawable.ic_scared,R.drawable.ic_smile};
		// codes and drawables are parallel arrays, and a message matching no code returns 0.
		for(int i=0;i<12;i++){
			if(codes[i].equals(message)){
				return drawables[i];
			}
		}
		return 0;
	}
}
