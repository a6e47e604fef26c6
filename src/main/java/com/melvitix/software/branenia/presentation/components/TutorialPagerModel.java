/*
 * Defines a fixed sequence of tutorial pages, each pairing a title string resource with a page
 * image drawable resource, which callers read back through the two getters. Declaration order
 * fixes the order of values() and each ordinal(), from 0 for ONE to 47 for FORTYEIGHT, so
 * inserting or moving a constant shifts every later page.
 */
package com.melvitix.software.branenia.presentation.components;

import com.melvitix.software.branenia.R;

/**
 * Model for the tutorial pager
 *
 */
public enum TutorialPagerModel {

  /**
   * The drawable suffix follows the page number spelled by the constant name, e.g. TWENTY uses
   * tut_page_20.
   */
  ONE(R.string.tut_welcome, R.drawable.tut_page_01),
  TWO(R.string.tut_basic_concepts, R.drawable.tut_page_02),
  /**
   * Neighbouring pages may share a title, e.g. TWO and THREE both use tut_basic_concepts, so a
   * title alone does not identify one page.
   */
  THREE(R.string.tut_basic_concepts, R.drawable.tut_page_03),
  FOUR(R.string.tut_basic_navigation, R.drawable.tut_page_04),
  FIVE(R.string.tut_basic_navigation, R.drawable.tut_page_05),
  SIX(R.string.tut_basic_navigation, R.drawable.tut_page_06),
  SEVEN(R.string.tut_basic_navigation, R.drawable.tut_page_07),
  EIGHT(R.string.tut_user_guide, R.drawable.tut_page_08),
  NINE(R.string.tut_adding_gear, R.drawable.tut_page_09),
  TEN(R.string.tut_adding_gear, R.drawable.tut_page_10),
  ELEVEN(R.string.tut_adding_gear, R.drawable.tut_page_11),
  TWELVE(R.string.tut_adding_gear, R.drawable.tut_page_12),
  THIRTEEN(R.string.tut_create_list, R.drawable.tut_page_13),
  FOURTEEN(R.string.tut_create_list, R.drawable.tut_page_14),
  FIFTEEN(R.string.tut_create_list, R.drawable.tut_page_15),
  SIXTEEN(R.string.tut_create_list, R.drawable.tut_page_16),
  SEVENTEEN(R.string.tut_create_list, R.drawable.tut_page_17),
  EIGHTEEN(R.string.tut_create_list, R.drawable.tut_page_18),
  NINETEEN(R.string.tut_create_list, R.drawable.tut_page_19),
  TWENTY(R.string.tut_start_packing, R.drawable.tut_page_20),
  TWENTYONE(R.string.tut_start_packing, R.drawable.tut_page_21),
  TWENTYTWO(R.string.tut_start_packing, R.drawable.tut_page_22),
  TWENTYTHREE(R.string.tut_start_packing, R.drawable.tut_page_23),
  TWENTYFOUR(R.string.tut_start_packing, R.drawable.tut_page_24),
  TWENTYFIVE(R.string.tut_start_packing, R.drawable.tut_page_25),
  TWENTYSIX(R.string.tut_start_packing, R.drawable.tut_page_26),
  TWENTYSEVEN(R.string.tut_start_packing, R.drawable.tut_page_27),
  TWENTYEIGHT(R.string.tut_start_packing, R.drawable.tut_page_28),
  TWENTYNINE(R.string.tut_start_packing, R.drawable.tut_page_29),
  THIRTY(R.string.tur_weight_management, R.drawable.tut_page_30),
  THIRTYONE(R.string.tur_weight_management, R.drawable.tut_page_31),
  THIRTYTWO(R.string.tut_user_management, R.drawable.tut_page_32),
  THIRTYTHREE(R.string.tut_user_management, R.drawable.tut_page_33),
  THIRTYFOUR(R.string.tut_user_management, R.drawable.tut_page_34),
  THIRTYFIVE(R.string.tut_user_management, R.drawable.tut_page_35),
  THIRTYSIX(R.string.tut_user_management, R.drawable.tut_page_36),
  THIRTYSEVEN(R.string.tut_settings, R.drawable.tut_page_37),
  THIRTYEIGHT(R.string.tut_settings, R.drawable.tut_page_38),
  THIRTYNINE(R.string.tut_settings, R.drawable.tut_page_39),
  FORTY(R.string.tut_settings, R.drawable.tut_page_40),
  FORTYONE(R.string.tut_settings, R.drawable.tut_page_41),
  FORTYTWO(R.string.tut_customize, R.drawable.tut_page_42),
  FORTYTHREE(R.string.tut_customize, R.drawable.tut_page_43),
  FORTYFOUR(R.string.tut_customize, R.drawable.tut_page_44),
  FORTYFIVE(R.string.tut_searching, R.drawable.tut_page_45),
  FORTYSIX(R.string.tut_searching, R.drawable.tut_page_46),
  FORTYSEVEN(R.string.tut_searching, R.drawable.tut_page_47),
  /**
   * FORTYEIGHT is the last constant, so values().length is 48 and a page added after it becomes
   * the new end of the sequence.
   */
  FORTYEIGHT(R.string.tut_finished, R.drawable.tut_page_48);

  /**
   * Both ids are final and set only by the constructor, so each constant keeps the same resources
   * for the life of the process.
   */
  private final int mTitleResId;
  private final int mDrawableResId;

  /**
   * Runs once per constant when the enum class is initialised; the arguments are resource ids, not
   * text or images.
   */
  TutorialPagerModel(int titleResId, int drawableResId) {
    this.mTitleResId = titleResId;
    this.mDrawableResId = drawableResId;
  }

  /**
   * Returns the string resource id, which a caller turns into title text through a Context or
   * Resources.
   */
  public int getTitleResId() {
    return mTitleResId;
  }

  /**
   * Returns the drawable resource id for the page image, resolved by the caller in the same way.
   */
  public int getDrawableResId() {
    return mDrawableResId;
  }
}
