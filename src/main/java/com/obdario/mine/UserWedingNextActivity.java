/*
 * Empty activity with only what BaseActivity supplies.
 */
package com.obdario.mine;

import com.obdario.BaseActivity;

public class UserWedingNextActivity extends BaseActivity {}
