package jp.co.belsatia.at.atscanlite.bluetooth;

import jp.co.belsatia.at.atscanlite.bluetooth.IBluetoothCallback;

/** Bluetoothスイッチサービス */
interface IBluetoothService {
    void requestVoiceInput();
    void cancelVoiceInput();
    void registerCallback(IBluetoothCallback callback);
    void unregisterCallback(IBluetoothCallback callback);
}
