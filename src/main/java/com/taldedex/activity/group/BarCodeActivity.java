/*
 * Declares an activity that adds no members to `BaseActivity`.
 */
package com.taldedex.activity.group;

import com.taldedex.app.BaseActivity;

public class BarCodeActivity extends BaseActivity{
}
