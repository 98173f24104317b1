package RenmeMex.CallerID;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

public class main extends Activity {
    public static BA processBA;
    static boolean processGlobalsInitialized = false;
    public EditText _txtserverid = null;
    public CheckBox _chkautorun = null;
    public Button _btnsave = null;

    public static Class<?> getObject() {
        return main.class;
    }

    /** Runs the modules' process globals once per process. */
    public static void initializeProcessGlobals() {
        if (processGlobalsInitialized) return;
        processGlobalsInitialized = true;
        try {
            CallerIdModule._process_globals();
            servizio._process_globals();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processBA = new BA(this, null, null, "RenmeMex.CallerID", "RenmeMex.CallerID.main");
        initializeProcessGlobals();
        try {
            _activity_create();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void _activity_create() throws Exception {
        CallerIdModule.initScreenMetrics(processBA);
        CallerIdModule.loadSettings(processBA);
        CallerIdModule.isNetworkReady(processBA);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        int margin = anywheresoftware.b4a.keywords.Common.PerXToCurrent(5, processBA);
        panel.setPadding(margin, margin, margin, margin);
        TextView label = new TextView(this);
        label.setText("ID server");
        panel.addView(label);
        _txtserverid = new EditText(this);
        _txtserverid.setInputType(InputType.TYPE_CLASS_NUMBER);
        _txtserverid.setText(BA.NumberToString(CallerIdModule.serverId));
        panel.addView(_txtserverid);
        _chkautorun = new CheckBox(this);
        _chkautorun.setText("Esecuzione automatica");
        _chkautorun.setChecked(CallerIdModule.autoRun == 1);
        panel.addView(_chkautorun);
        _btnsave = new Button(this);
        _btnsave.setText("Salva");
        _btnsave.setTextColor(Color.WHITE);
        _btnsave.setBackground(CallerIdModule.createButtonDrawable(processBA, 33, 150, 243).getObject());
        _btnsave.setOnClickListener(v -> {
            try {
                _btnsave_click();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        panel.addView(_btnsave);
        setContentView(panel);
        startService(new Intent(this, servizio.class));
    }

    public void _btnsave_click() throws Exception {
        CallerIdModule.serverId = (int) CallerIdModule.parseNumber(processBA, _txtserverid.getText().toString());
        CallerIdModule.autoRun = _chkautorun.isChecked() ? 1 : 0;
        CallerIdModule.saveSettings(processBA);
    }
}
