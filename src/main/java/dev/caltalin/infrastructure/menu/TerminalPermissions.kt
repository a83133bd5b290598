/*
 * Maps each terminal action to the one network permission a caller must hold to perform it.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.domain.network.NetworkPermission
import dev.caltalin.infrastructure.network.TerminalAction

object TerminalPermissions {
    /**
     * Every action not named in a branch falls back to READ.
     */
    fun required(action: TerminalAction): NetworkPermission = when (action) {
        TerminalAction.DEPOSIT -> NetworkPermission.DEPOSIT
        // Taking one item and taking a whole stack both need WITHDRAW.
        TerminalAction.TAKE_ONE, TerminalAction.TAKE_STACK -> NetworkPermission.WITHDRAW
        TerminalAction.CANCEL, TerminalAction.CONFIRM, TerminalAction.JOB_PRIORITY -> NetworkPermission.CRAFT
        // Machine, hardware, module, drive, interface and setting changes all need CONFIGURE
        // rather than CRAFT.
        TerminalAction.INSTALL_MACHINE, TerminalAction.REMOVE_MACHINE, TerminalAction.QUICK_REMOVE_MACHINE,
        TerminalAction.INSTALL_HARDWARE, TerminalAction.REMOVE_HARDWARE, TerminalAction.INSTALL_MODULE,
        TerminalAction.REMOVE_MODULE, TerminalAction.TRANSPORT_DRIVE, TerminalAction.EVACUATE_DRIVE,
        TerminalAction.INTERFACE_MODE, TerminalAction.MACHINE_SETTING, TerminalAction.CONFIGURE_MACHINE ->
            NetworkPermission.CONFIGURE
        else -> NetworkPermission.READ
    }
}
