package cn.elreza.ko.mobile.activity;

import cn.elreza.ko.tv.app.KoCoreBaseActivity;

/**
 * Adds nothing to KoCoreBaseActivity; all behaviour is inherited.
 */
public class SignActivity extends KoCoreBaseActivity {
}
