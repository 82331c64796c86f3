/*
 * Sends the user's feedback by email with app and device details, then closes the screen.
 * buildFeedbackMessage fills the contact_us_msg string with the typed message, app name, a fixed
 * version, the Android release, the manufacturer with its first letter capitalised, and the model.
 */
package galmerex.com.mixtapes.view;

import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.util.AppUtils;

public class ContactUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    public void submit(View view) {
        AppUtils.sendEmail(this,getString(R.string.subject), buildFeedbackMessage());
        // The screen closes right after handing the message to AppUtils.sendEmail.
        finish();
    }

    public String buildFeedbackMessage() {
        EditText edtMessage = (EditText)findViewById(R.id.edt_message);
        String appName = this.getString(R.string.app_name);
        // The app version is the literal "1.1.0", not read from the package.
        return this.getString(R.string.contact_us_msg, edtMessage.getText().toString(),appName,"1.1.0",android.os.Build.VERSION.RELEASE,
                capitalize(android.os.Build.MANUFACTURER), android.os.Build.MODEL);
    }

    private String capitalize(String s) {
        // For example, "samsung" becomes "Samsung". An empty string throws at charAt(0).
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
