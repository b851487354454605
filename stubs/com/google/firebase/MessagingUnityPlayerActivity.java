// Stand-in for Firebase's Unity activity: the Unity activity the game's main activity extends.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
