/*
 * Sets the activity's Compose content to CGMH_Reg_NewTheme wrapping Greeting, which shows the text
 * "Hello Android!". GreetingPreview renders the same themed greeting for the IDE preview.
 */
package tw.org.renmevik.phonereg

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import tw.org.renmevik.phonereg.ui.theme.CGMH_Reg_NewTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CGMH_Reg_NewTheme {
                Greeting("Android")
            }
        }
    }
}

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    CGMH_Reg_NewTheme {
        Greeting("Android")
    }
}
