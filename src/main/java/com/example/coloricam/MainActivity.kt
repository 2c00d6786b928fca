/*
 * A single-activity Compose app with three tabs: logging meals from a photo or by hand, a history
 * of meals and Strava activities, and Strava connection, import and body weight. The screen's
 * state lives in mutableStateOf fields on the activity, so Screen and SaveDialog share it, and it
 * is handed to the suspend helpers that fill it in. Long tasks go through start, which raises
 * isLoading and clears the error before launching on lifecycleScope. Strava's authorization
 * redirect returns as an intent carrying a code.
 */
package com.example.coloricam

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts.TakePicturePreview
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import androidx.room.Room
import com.google.ai.client.generativeai.GenerativeModel
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * Shown as chips in the save dialog; the first entry is the default type, and the chosen string
 * goes to saveMeal unchanged.
 */
val MEAL_TYPES = listOf("Petit-déjeuner", "Déjeuner", "Dîner", "Collation")

class MainActivity : ComponentActivity() {
    private val resultText = mutableStateOf("")
    private val mealName = mutableStateOf("")
    private val caloriesStr = mutableStateOf("")
    private val selectedType = mutableStateOf(MEAL_TYPES[0])
    private val mealDate = mutableStateOf(Calendar.getInstance())
    private val showSaveDialog = mutableStateOf(false)
    private val bitmap = mutableStateOf<Bitmap?>(null)
    private val isLoading = mutableStateOf(false)
    private val errorMessage = mutableStateOf<String?>(null)
    // Holds the Strava tokens and the weight text; it is lazy because SharedPreferences need the
    // activity's context, which is attached only once the activity is created.
    private val prefs by lazy { getSharedPreferences("coloricam", MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dao = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "coloricam.db").build().dao()
        // The key comes from the gemini.key system property and is empty when that property is
        // unset.
        val model = GenerativeModel("gemini-1.5-flash", System.getProperty("gemini.key", ""))
        // A launch through the redirect delivers the code here; a redirect that reaches an
        // existing instance arrives in onNewIntent instead.
        connectStrava(intent)
        setContent { MaterialTheme { Screen(dao, model) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        connectStrava(intent)
    }

    // Strava's redirect carries the code that is exchanged for the tokens.
    private fun connectStrava(intent: Intent) {
        // An intent without a data Uri or without a code parameter, such as an ordinary launch,
        // stops here.
        val code = intent.data?.getQueryParameter("code") ?: return
        lifecycleScope.launch {
            try {
                StravaClient.exchangeCode(prefs, code)
            } catch (e: Exception) {
                errorMessage.value = "Connexion à Strava impossible."
            }
        }
    }

    // start never resets isLoading itself; each job is handed the isLoading state instead.
    private fun start(job: suspend () -> Unit) {
        isLoading.value = true
        errorMessage.value = null
        lifecycleScope.launch { job() }
    }

    @Composable
    private fun Screen(dao: AppDao, model: GenerativeModel) {
        // TakePicturePreview gives null when the user cancels, and then nothing is analysed.
        val camera = rememberLauncherForActivityResult(TakePicturePreview()) { photo ->
            if (photo != null) {
                bitmap.value = photo
                start { analyzePhoto(model, photo, resultText, mealName, caloriesStr, showSaveDialog, isLoading) }
            }
        }
        // remember keeps one Flow across recompositions, so the query is not restarted on every
        // redraw; the list is empty until Room's first emission.
        val meals by remember { dao.getMeals() }.collectAsState(emptyList())
        val sports by remember { dao.getSports() }.collectAsState(emptyList())
        // The weight is kept as the raw typed text and becomes a number only when the history is
        // drawn; text that does not parse counts as 70 kg.
        var weight by remember { mutableStateOf(prefs.getString("weight", "70")!!) }
        var tab by remember { mutableIntStateOf(0) }
        Column(Modifier.padding(16.dp)) {
            TabRow(tab) {
                listOf("Repas", "Historique", "Sport").forEachIndexed { i, title ->
                    Tab(tab == i, { tab = i }, text = { Text(title) })
                }
            }
            if (isLoading.value) CircularProgressIndicator()
            errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            when (tab) {
                0 -> {
                    Button({ camera.launch(null) }) { Text("Photographier un repas") }
                    Button({ showSaveDialog.value = true }) { Text("Saisir un repas") }
                    // This text is hidden while the dialog is open, because the dialog shows the
                    // same text.
                    if (!showSaveDialog.value) Text(resultText.value)
                }
                1 -> LazyColumn {
                    items(meals.size, historyKeyAt2({ it.id }, meals), historyContentTypeAt3(historyNullContentType5, meals),
                        historyMealItem4(meals, lifecycleScope, dao))
                    items(sports.size, historyKeyAt6({ it.id }, sports), historyContentTypeAt7(historyNullContentType9, sports),
                        historySportItem8(sports, weight.toDoubleOrNull() ?: 70.0))
                }
                else -> {
                    Button({ startActivity(Intent(Intent.ACTION_VIEW, StravaClient.authorizeUri())) }) { Text("Connecter Strava") }
                    Button({ start { loadRecentSports(prefs, dao, errorMessage, isLoading) } }) { Text("Importer les récentes") }
                    Button({ start { loadAllSports(prefs, dao, errorMessage, isLoading) } }) { Text("Importer tout") }
                    // Every keystroke is saved with apply, so the text survives restarts even when
                    // it is not a valid number.
                    OutlinedTextField(weight, {
                        weight = it
                        prefs.edit().putString("weight", it).apply()
                    }, label = { Text("Poids (kg)") })
                }
            }
        }
        if (showSaveDialog.value) SaveDialog(dao, model)
    }

    @Composable
    private fun SaveDialog(dao: AppDao, model: GenerativeModel) {
        AlertDialog(
            onDismissRequest = { showSaveDialog.value = false },
            confirmButton = {
                Button({
                    // The dialog is not closed here; saveMeal receives showSaveDialog along with
                    // the other fields.
                    lifecycleScope.launch { saveMeal(dao, mealDate, mealName, resultText, caloriesStr, selectedType, showSaveDialog, bitmap) }
                }) { Text("Enregistrer") }
            },
            dismissButton = { TextButton({ showSaveDialog.value = false }) { Text("Annuler") } },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    OutlinedTextField(mealName.value, { mealName.value = it }, label = { Text("Nom") })
                    TextButton({ start { estimateCalories(model, mealName, resultText, caloriesStr, isLoading) } }) { Text("Estimer") }
                    Text(resultText.value)
                    OutlinedTextField(caloriesStr.value, { caloriesStr.value = it }, label = { Text("Calories") })
                    MEAL_TYPES.forEach { FilterChip(selectedType.value == it, { selectedType.value = it }, { Text(it) }) }
                    TextButton({
                        val date = mealDate.value
                        // Month is zero-based in both Calendar and DatePickerDialog, so it passes
                        // through unchanged, and the old time of day is kept. The clone matters:
                        // assigning a changed copy gives mealDate a new object. Mutating the same
                        // Calendar would leave the state equal to itself, and the button text
                        // would not update.
                        DatePickerDialog(this@MainActivity, { _, year, month, day ->
                            mealDate.value = (date.clone() as Calendar).apply { set(year, month, day) }
                        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show()
                    }) { Text("Date : " + formatDate(mealDate.value.timeInMillis)) }
                }
            }
        )
    }
}
