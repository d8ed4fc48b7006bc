/*
 * Receives an operation's outcome: an ErrorInfo on failure, or the result on success.
 */
package callbacks;

import errors.ErrorInfo;

public interface Callback {

	void onFailure(ErrorInfo errorInfo);

	void onSuccess(Object value);
}
