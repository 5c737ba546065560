package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

/**
 * Stand-in for a Play Games invitation, which a connection may bring.
 */
public interface Invitation extends Parcelable
{
	/**
	 * Only the id getter is declared, unlike Play Games' much larger Invitation.
	 */
	String getInvitationId();
}
