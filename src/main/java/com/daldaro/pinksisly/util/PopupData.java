package com.daldaro.pinksisly.util;

/**
 * MainActivity keeps two fields of this type (popupData, nextPopupData) but neither reads nor
 * writes them, so the type carries no members.
 */
public class PopupData {
}
