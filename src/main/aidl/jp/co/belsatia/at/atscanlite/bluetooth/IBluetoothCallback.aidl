package jp.co.belsatia.at.atscanlite.bluetooth;

/** Bluetoothスイッチからの通知を受け取るコールバック */
interface IBluetoothCallback {
    void onConnected();
    void onListen();
    void onStop();
    void onRead(in byte[] bytes);
    void onSingleTap(float x, float y);
    void onDoubleTap(float x, float y);
    void onLongPress(float x, float y);
    void onFling(float x1, float y1, float x2, float y2, float vx, float vy);
    void onScroll(float x1, float y1, float x2, float y2, float dx, float dy);
    void onKey(int keycode);
    void onResultVoiceInput(in String[] voiceInputResult);
}
