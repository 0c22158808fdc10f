package garneRio.EduYunClient.support.inf;

import android.text.TextWatcher;

/**
 * A TextWatcher whose before and on methods do nothing, so users write only afterTextChanged.
 */
public abstract class MTextWatcher implements TextWatcher {
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
