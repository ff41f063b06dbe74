/*
 * Keeps int IDs for three boolean resources under the upper half 0x7f04, with low halves 0x0000 to
 * 0x0002 in declaration order.
 */
package com.valdalix.carremotecontrol;

/** Application-level resources: booleans. */
public final class R$bool {
  private R$bool() {}

  public static final int abc_action_bar_embed_tabs = 0x7f040000;

  public static final int abc_config_actionMenuItemAllCaps = 0x7f040001;

  public static final int mtrl_btn_textappearance_all_caps = 0x7f040002;
}
