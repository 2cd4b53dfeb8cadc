/*
 * Adds only its own listener subtype and matching constructors. All tap and long-press handling is
 * inherited, so a host that implements this OnClickListener gets row positions from the parent.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

/**
 * Passes a tap and a long press on a row to the host by row position, as its remote-group sibling
 * does.
 */
public class SettingMacroRegisterCommandListFragment extends SettingRemoconRegisterGroupListFragment {

    public interface OnClickListener extends SettingRemoconRegisterGroupListFragment.OnClickListener {
    }

    public SettingMacroRegisterCommandListFragment() {
    }

    public SettingMacroRegisterCommandListFragment(OnClickListener listener) {
        super(listener);
    }
}
