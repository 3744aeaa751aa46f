/*
 * Start screen that offers two ways to set up a society, a trial or the full setup, plus contact
 * shortcuts. Each of the two main buttons opens its activity and finishes this one, so pressing
 * back does not come back here. The phone icons copy the number shown beside them to the
 * clipboard, and the email icon opens a chooser for a plain-text message to a preset recipient.
 */
package obvira.appsociety;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.SocietyActivity;

import base.BaseActivity;

public class SocietySetupOptions extends BaseActivity
{
    SocietyActivity dialogHelper = new SocietyActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_societysetup_options);

        //Initiallize fields...
        Button btnCreateTrial = (Button) findViewById(R.id.btnCreateTrial);
        Button btnSetup = (Button) findViewById(R.id.btnSetup);
        TextView txtTrialText = (TextView) findViewById(R.id.txtTrialText);
        TextView txtSetupText = (TextView) findViewById(R.id.txtSetupText);

        ImageView btnPhone1 = (ImageView) findViewById(R.id.btnPhone1);
        ImageView btnPhone2 = (ImageView) findViewById(R.id.btnPhone2);
        ImageView btnEmail = (ImageView) findViewById(R.id.btnEmail);

        //Format the text to HTML
        txtTrialText.setText(Html.fromHtml(getResources().getString(R.string.trialtext)));
        txtSetupText.setText(Html.fromHtml(getResources().getString(R.string.setuptext)));

        btnCreateTrial.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(view.getContext(), CreateTrial.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so back from the trial screen
                // does not return here.
                finish();
            }
        });

        btnSetup.setOnClickListener( new View.OnClickListener()
                                     {
                                         @Override
                                         public void  onClick(View view)
                                         {
                                             Intent intent = new Intent(view.getContext(), NewSoc1.class);
                                             startActivity(intent);
                                             finish();
                                         }
                                     }
        );

        btnPhone1.setOnClickListener( new View.OnClickListener()
               {
                   @Override
                   public void onClick(View view)
                   {
                       // The number is read from the text view at tap time, so whatever the layout
                       // shows is what gets copied.
                       TextView txtPhone1 = (TextView) findViewById(R.id.txtPhone1);
                       ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                       ClipData clip = ClipData.newPlainText("url", txtPhone1.getText());
                       clipboard.setPrimaryClip(clip);

                       Toast.makeText(view.getContext(), "Phone number copied to clipboard", Toast.LENGTH_SHORT).show();
                   }
               }
        );

        // Works like the first phone icon, but copies the second number.
        btnPhone2.setOnClickListener( new View.OnClickListener()
                {
                  @Override
                  public void onClick(View view)
                  {
                      TextView txtPhone2 = (TextView) findViewById(R.id.txtPhone2);
                      ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                      ClipData clip = ClipData.newPlainText("url", txtPhone2.getText());
                      clipboard.setPrimaryClip(clip);

                      Toast.makeText(view.getContext(), "Phone number copied to clipboard", Toast.LENGTH_SHORT).show();
                  }
                }
        );


        btnEmail.setOnClickListener( new View.OnClickListener()
               {
                 @Override
                 public void onClick(View view)
                 {
                     Intent emailIntent = new Intent(Intent.ACTION_SEND);
                     emailIntent.setType("text/plain");
                     // EXTRA_EMAIL takes an array of recipients, and the chooser lets the user
                     // pick any app that handles ACTION_SEND for plain text.
                     emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "contact@residents.example"});

                     startActivity(Intent.createChooser(emailIntent, "Send email..."));
                 }
               }
        );
    }
}
