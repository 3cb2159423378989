/*
 * Decodes response frames received from the seal over Bluetooth into values the app can act on.
 * Byte 3 names the command a frame answers. Where a parser checks success, byte 4 is a status in
 * which 0x00 means success. A frame for another command yields null, false or a sentinel number
 * without a toast, while many parsers show an error toast through ShowToast when the status
 * reports failure. The is* checks let a caller route a frame to the matching parser first, and the
 * updateVersion methods follow the start, data and end steps of a firmware upgrade.
 */
package com.lorverex.smartSealForPhone.utils;

import android.text.TextUtils;

import com.lorverex.smartSealForPhone.bean.VersionStateData;

public class ParseBluetoothData {
    /**
     * Needs at least 18 bytes. The firmware version is the hex of bytes 5 to 8, so 01 02 0a ff
     * gives "01020aff". Byte 9 becomes the initial status string, and non-zero bytes 11 and 13 set
     * charging and reset. Byte 17 works the other way round: lock status is set true only when it
     * is 0x00. Returns null for another command, and for a failed status it also shows a toast.
     */
    public static VersionStateData parseVersion(byte[] response) {
        if (response[3] == ControlUtil.CMD_VERSION) {
            if (response[4] == 0x00) {
                VersionStateData versionStateData = new VersionStateData();
                versionStateData.setFirmwareVersion(bytesToHexString(new byte[]{response[5],
                        response[6], response[7], response[8]}));
                versionStateData.setInitialStatus(bytesToHexString(new byte[]{response[9]}));
                if (response[11] == 0x00) {
                    versionStateData.setCharging(false);
                } else {
                    versionStateData.setCharging(true);
                }
                if (response[13] == 0x00) {
                    versionStateData.setReset(false);
                } else {
                    versionStateData.setReset(true);
                }
                if (response[17] == 0x00) {
                    versionStateData.setLockStatus(true);
                } else {
                    versionStateData.setLockStatus(false);
                }
                return versionStateData;
            } else {
                ShowToast.shortTime("获取信印版本号发生错误");
                return null;
            }
        }
        return null;
    }

    /**
     * On success returns bytes 5 to 8 as an eight-character lowercase hex string; a failed status
     * gives null with a toast, and another command gives null without one.
     */
    public static String stampCode(byte[] response) {
        if (response[3] == ControlUtil.CMD_CHANGE_STAMP) {
            if (response[4] == 0x00) {
                byte[] bytes = new byte[4];
                System.arraycopy(response,5,bytes,0,4);
               return bytesToHexString(bytes);
            } else {
                ShowToast.shortTime("换章过程出错");
                return null;
            }
        }
        return null;
    }

    /**
     * The result is the hex of the 15 bytes from index 5, so it is 30 characters long and the
     * frame needs at least 20 bytes.
     */
    public static String parseSN(byte[] response) {
        if (response[3] == ControlUtil.CMD_SN) {
            if (response[4] == 0x00) {
                byte[] bytes = new byte[15];
                System.arraycopy(response, 5, bytes, 0, 15);
                return bytesToHexString(bytes);
            } else {
                ShowToast.shortTime("获取序列号错误");
                return null;
            }
        }
        return null;
    }

    /**
     * Result codes: 0 for a reply whose byte 1 is 0x04 and whose status is 0x00 or 0xfd (-3 as a
     * signed byte). For replies whose byte 1 is 0x05 with the sub-command in byte 5, INIT_UNLOCK
     * gives 1 or -2 and INIT_LOCK gives 2 or -3 for success or failure. Everything else gives -1.
     */
    public static int parseInit(byte[] response) {
        if (response[3] == ControlUtil.CMD_INIT) {
            switch (response[1]) {
                case 0x04://解锁空白版返回
                    if (response[4] == 0x00||response[4]==-3) {
                        return 0;
                    }
                    break;
                case 0x05://普通模式返回
                    // There is no default case, so an unknown sub-command leaves both switches and
                    // reaches the final -1.
                    switch (response[5]) {
                        case ControlUtil.INIT_UNLOCK://解锁返回
                            if (response[4] == 0x00) {
                                return 1;
                            } else {
                                return -2;
                            }
                        case ControlUtil.INIT_LOCK: //上锁返回
                            if (response[4] == 0x00) {
                                return 2;
                            }else return -3;

                    }
            }
        }
        return -1;
    }

    public static boolean parseSyncTime(byte[] response) {
        if (response[3] == ControlUtil.CMD_TIME) {
            if (response[4] == 0x00) {
                return true;
            } else {
                ShowToast.shortTime("同步时间发生错误");
                return false;
            }
        }
        return false;
    }

    /**
     * Matches a hex prefix instead of single bytes, so bytes 0 to 4 must be exactly 02 07 00 0b
     * 00, and then byte 7 is returned as is. A null or empty frame makes bytesToHexString return
     * null, which the isEmpty check turns into -1.
     */
    public static byte parseStampReturn(byte[] response) {
        String hex = bytesToHexString(response);
        if (TextUtils.isEmpty(hex)) {
            return -1;
        }
        if (hex.startsWith("0207000b00")) {
            return response[7];
        } else {
            return -1;
        }

    }

    public static boolean parseOpen(byte[] response) {
        if (response[3] == ControlUtil.CMD_OPEN) {
            if (response[4] == 0x00) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns 0 for success, 0xec or 0xeb when byte 4 holds that value, 0xf4 for any other failure
     * and 0xff for a frame of another command.
     */
    public static int parseOpenByte(byte[] response) {
        if (response[3] == ControlUtil.CMD_OPEN) {
            if (response[4] == 0x00) {
                return 0;
            } else {
                // Adding 256 undoes Java's signed byte: 0xec is stored as -20, and -20 + 256 = 236
                // = 0xec. A positive status byte sums to more than 255, so it always ends at 0xf4.
                if ((response[4] + 256) == 0xec) {
                    return 0xec;
                } else if ((response[4] + 256) == 0xeb) {
                    return 0xeb;
                } else {
                    return 0xf4;
                }
            }
        }
        return 0xff;
    }

    public static boolean parseDeleteAlert(byte[] response) {
        if (response[3] == ControlUtil.CMD_DELETE_ALERT) {
            if (response[4] == 0x00) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean parseLock(byte[] response) {
        if (response[3] == 0x08) {
            if (response[4] == 0x00) {
                return true;
            } else {
                ShowToast.shortTime("上锁错误");
                return false;
            }

        } else {
            return false;
        }
    }

    public static boolean parseClearAll(byte[] response) {
        if (response[3] == 0x11) {
            if (response[4] == 0x00) {
                return true;
            } else {
                ShowToast.shortTime("总清失败");
                return false;
            }

        } else {
            return false;


        }
    }

    public static boolean isClearAll(byte[] response) {
        return response[3] == 0x11;
    }

    public static boolean isSycTime(byte[] response) {
        return response[3] == ControlUtil.CMD_TIME;
    }

    public static boolean isInit(byte[] response) {
        return response[3] == ControlUtil.CMD_INIT;
    }

    public static boolean isCheckVersion(byte[] response) {
        return response[3] == ControlUtil.CMD_VERSION;
    }

    public static boolean isOpen(byte[] response) {
        return response[3] == ControlUtil.CMD_OPEN;
    }

    public static boolean isStampReturn(byte[] response) {
        return response[3] == 0x0b;
    }

    public static boolean isLock(byte[] response) {
        return response[3] == 0x08;
    }

    public static boolean isGetSN(byte[] response) {
        return response[3] == ControlUtil.CMD_SN;
    }

    /**
     * Checks only the command byte; the four mode parsers below also require a specific sub-mode
     * in byte 5.
     */
    public static boolean isBossMode(byte[] response) {
        return response[3] == 0x0d;
    }
    /**
     * Byte 5 must be 0 here. Any other sub-mode gets the error toast and false even when the
     * status succeeded, so a caller should choose between this, isWorkMode (1), isRepairMode (2)
     * and isCloseRepairMode (3) by byte 5 first.
     */
    public static boolean isOpenBoss(byte[] response) {
        if (response[3] == 0x0d) {
            if (response[5] != 0) {
                ShowToast.shortTime("指令异常[ee]");
                return false;
            }
            if (response[4] == 0x00) {
                return true;
            } else {
                ShowToast.shortTime("设置解锁模式失败");
                return false;
            }

        }
        return false;
    }

    public static boolean isWorkMode(byte[] response) {
        if (response[3] == 0x0d) {
            if (response[5] != 1) {
                ShowToast.shortTime("指令异常[ee]");
                return false;
            }
            if (response[4] == 0x00) {
                return true;
            } else {
                ShowToast.shortTime("设置工作模式失败");
                return false;
            }

        }
        return false;
    }

    public static boolean isRepairMode(byte[] response) {
        if (response[3] == 0x0d) {
            if (response[5] != 2) {
                ShowToast.shortTime("指令异常[ee]");
                return false;
            }
            if (response[4] == 0x00) {
                return true;
            } else {
                ShowToast.shortTime("设置维修模式失败");
                return false;
            }

        }
        return false;
    }
    public static boolean isCloseRepairMode(byte[] response) {
        if (response[3] == 0x0d) {
            if (response[5] != 3) {
                ShowToast.shortTime("指令异常[ee]");
                return false;
            }
            if (response[4] == 0x00) {
                return true;
            } else {
                ShowToast.shortTime("撤销维修模式失败");
                return false;
            }

        }
        return false;
    }
    /**
     * Returns 0 when the UPDATE_START step succeeded, 1 when it failed, and 2 for any other
     * command or step, so 2 does not mean the start step failed.
     */
    public static int updateVersion(byte[] response) {
        if (response[3] == ControlUtil.CMD_UPDATE) {
            if (response[4] == 0x00 && response[5] == ControlUtil.UPDATE_START) {
                return 0;
            } else if (response[5] == ControlUtil.UPDATE_START) {
                return 1;
            } else {
                return 2;
            }
        }
        return 2;

    }
    /**
     * True only when the data step succeeded and the echoed package number matches. For packageNo
     * 258 (0x00000102), int2bytes gives 02 01 00 00, so bytes 6 to 9 must also read 02 01 00 00
     * and both strings become "02010000".
     */
    public static boolean updateVersion2(byte[] response, int packageNo) {
        if (response[3] == ControlUtil.CMD_UPDATE) {
            if (response[4] == 0x00 && response[5] == ControlUtil.UPDATE_DATA) {
                // Bytes 6 to 9 carry the package number the device received, lowest byte first.
                // int2bytes gives the same order, so their hex strings can be compared directly.
                byte[] receivedNo = new byte[]{response[6], response[7], response[8], response[9]};
                byte[] sentNo = int2bytes(packageNo);
                return TextUtils.equals(bytesToHexString(receivedNo), bytesToHexString(sentNo));
            } else if (response[5] == ControlUtil.UPDATE_DATA) {
                ShowToast.shortTime("固件传输失败，重新升级");
                return false;
            }
        }
        return false;

    }
    public static boolean updateVersion2Fail(byte[] response) {
        // The cast matters because response[4] is signed: against the int 0xf3 (243) it could
        // never be equal, while (byte) 0xf3 is -13.
        return response[3] == ControlUtil.CMD_UPDATE && response[4] == (byte) 0xf3;
    }

    public static boolean updateVersion3Fail(byte[] response) {
        return response[3] == ControlUtil.CMD_UPDATE && response[4] == (byte) 0xf1;

    }
    /**
     * Covers the final UPDATE_END step and shows a toast in both outcomes; any other step returns
     * false without one.
     */
    public static boolean updateVersion3(byte[] response) {
        if (response[3] == ControlUtil.CMD_UPDATE) {
            if (response[4] == 0x00 && response[5] == ControlUtil.UPDATE_END) {
                ShowToast.shortTime("固件升级完全成功");
                return true;
            } else if (response[5] == ControlUtil.UPDATE_END) {
                ShowToast.shortTime("固件升级失败");
                return false;
            }

        }
        return false;
    }


    public static boolean isChangeStamp(byte[] response) {
        if (response[3] == ControlUtil.CMD_CHANGE_STAMP) {
            if (response[4] == 0x00) {
                return true;
            } else {
                ShowToast.shortTime("换章失败");
                return false;
            }
        }
        return false;
    }

    /**
     * Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes "ff" instead of
     * "ffffffff". One-digit values are padded, so 0x05 gives "05". Output is lowercase, and null
     * or empty input returns null, not "".
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte aSrc : src) {
            int v = aSrc & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Casts each of the first 15 bytes straight to a char, so 0x00 to 0x7F become the matching
     * ASCII characters. src needs at least 15 entries, and any later ones are ignored.
     */
    public static String bytesToSn(byte[] src) {
        char[] sn = new char[15];
        for (int i = 0; i < 15; i++) {
            sn[i] = (char) src[i];
        }
        return new String(sn);
    }

    // Little-endian: lowest byte first
    private static byte[] int2bytes(int num) {
        byte[] byteNum = new byte[4];
        // Index 3 - i takes the value shifted down by 24, 16, 8 and then 0 bits, so 0x11223344
        // yields 44 33 22 11.
        for (int i = 0; i < 4; i++) {
            int offset = 32 - (i + 1) * 8;
            byteNum[3 - i] = (byte) ((num >>> offset) & 0xff);
        }
        return byteNum;
    }
}
