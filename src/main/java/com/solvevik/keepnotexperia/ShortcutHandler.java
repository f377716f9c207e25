package com.solvevik.keepnotexperia;

/**
 * Target of the home-screen shortcut that SettingGUI installs: opens the floating editor, as the
 * launcher entry does.
 */
public class ShortcutHandler extends DeviceCheckPoint {
}
