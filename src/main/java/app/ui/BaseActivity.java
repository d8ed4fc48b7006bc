/*
 * Base activity that hands itself to the shared ApiLoader on every onCreate, before the superclass
 * restores saved state.
 */
package app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.data.ApiLoader;

public abstract class BaseActivity extends AppCompatActivity {

    private AppCompatActivity host;

    public BaseActivity() {
        this.host = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApiLoader.Companion.getInstance().initialize(this);
        super.onCreate(savedInstanceState);
    }
}
