/*
 * Lists request kinds as enum constants that carry no fields or methods of their own. Their name()
 * and ordinal() are therefore the only data each one holds. Inserting or reordering constants
 * changes the ordinal of every constant that follows.
 */
package com.pritetec.loocator;

public enum ReqID {
	load_settings, register, login, logout, autologin, load_users_on_map, update_user_location, load_favour_set, activate_user, load_users_grid, load_users_favour, load_users_ignore,
	load_user_profile, load_support_status, switch_like, search_users, upload_photo, set_avatar, set_attachment_eight, load_photos, remove_photo, switch_fav,
	switch_ignore, upd, load_dialogs, load_messages, view_messages, send_message, delete_messages, ask_sex_pref, ask_photos, load_users_asks, load_users_askphotos,
	answer_to_ask_sex, answer_to_askphotos, send_invite, answer_to_invite, load_invites_and_users, load_all_invites_and_users, save_profile, load_gifts, send_gift,
	load_usergifts_and_users, view_gifts, changepwd, restorepwd, delete_profile, upload_photo_test, upload_attachment, load_likes, update_gcm_id, load_likes_and_users, 
	load_incoming, rate_app, upgrade_app
}
