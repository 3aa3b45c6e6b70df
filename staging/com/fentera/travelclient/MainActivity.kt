// Staging stand-in, not the app's code: MainActivity (src/main/java) can only join the build together
// with TravelFragment, WalletFragment and MineFragment, while BaseActivity, LoginActivity, WelcomeActivity
// and the screens that start MainActivity need the class to compile. This empty screen takes its name
// until then; it goes (with its fileset in pom.xml) when MainActivity's exclude goes.
package com.fentera.travelclient

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
