package com.eltator.gamesdk.dialog;

/** Base of the shared, builder-style dialogs (TwCommomDialog). */
public abstract class BaseCustomDialogFragment extends BaseDialogFragment {
}
