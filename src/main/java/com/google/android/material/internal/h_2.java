package com.google.android.material.internal;

import android.view.View;

class h_2 extends y.a_2 {
    final NavigationMenuItemView d;

    h_2(NavigationMenuItemView navigationMenuItemView) {
        this.d = navigationMenuItemView;
    }

    @Override // y.a_2
    public void a(View view, z.c_2 info) {
        super.a(view, info);
        // Runs after super, so the default node info is filled in before y_3 is added.
        info.b(this.d.y_3);
    }
}
