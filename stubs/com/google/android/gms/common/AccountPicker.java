// Stand-in for Google Play services' account picker (not served by any registry here): a sign-in that never yields an account.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
	/** An intent for a chooser nobody provides: no activity answers it, so no "authAccount" ever comes back. */
	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
		// All arguments are ignored, whereas the library passes them to the chooser as extras.
		return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
	}
}
