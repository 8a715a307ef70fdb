/*
 * Maps a device's numeric type, heading in degrees and status code to an Android image resource
 * ID, and maps a heading alone to the string resource ID of a compass label. returnIconInt first
 * switches on type to pick an icon family. It then sorts status into three sets (0, 3, 4 and 10;
 * exactly 1; anything else), which choose the gray, blue or green variant. For the directional
 * families it also splits course into eight 45-degree sectors. returnCourse repeats the same
 * sector tests, so for one course value the label it returns and the arrow icon point the same
 * way. Nothing is kept between calls.
 */
package com.fw.gps.aikashenghuogoogle.util;

import com.fw.gps.aikashenghuogoogle.R;

/**
 * The class has no fields and both methods are static, so each result depends only on the
 * arguments passed in, and callers may cache or recompute icons freely.
 */
public class CaseData {
//判断设备状态显示不同图标
    public static int  returnIconInt(int type,int course,int status){
        // Declared without a value on purpose: Java's definite-assignment check makes every case
        // and every if/else chain below assign it before the return, so a new case or branch that
        // forgets to set image will not compile.
        int image;
        // type selects the icon family. Types 0, 1, 21, 22, 23, 24, 25 and 26 are directional and
        // read course. Types 2, 30, 32 and 11 to 14 ignore course and vary only by status. Any
        // other type falls to default.
        switch (type) {
            // Each directional family nests the same two decisions: status picks one of three
            // colour sets, then course picks one of eight headings within that set, giving 24
            // possible resources per family.
            case 0://小转向箭头
                // Codes 0, 3, 4 and 10 are tested first and always get the offline images whatever
                // the course. This four-code list is repeated in every case, so changing which
                // codes count as offline means editing each case.
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    // course is an int compared against half-degree bounds, so it is widened to
                    // double and each bound falls between two whole numbers. 0 to 22, and anything
                    // from 338 up, land here; 23 to 67 go to the 45 sector, 68 to 112 to 90, and
                    // so on. Values above 360 are not reduced, so 400 passes course > 337.5 and
                    // gets the 0 image. The course >= 0 guard applies only to this branch.
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        // The 0 image covers the wrap-around at north, so headings on either side
                        // of 360, such as 350 and 10, share it.
                        image = R.drawable.offline_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        // Example: course 45 is > 22.5 and <= 67.5, so it selects the 45 image; 22
                        // stays in the first branch and 23 is the first value to come here.
                        image = R.drawable.offline_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.offline_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.offline_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        // Example: course 180 is > 157.5 and <= 202.5, so it picks the 180 image;
                        // 203 moves on to the 225 test.
                        image = R.drawable.offline_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.offline_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        // Whole-number courses 248 to 292 inclusive reach the 270 image.
                        image = R.drawable.offline_270;
                    } else {
                        // This else catches 293 to 337 and also any negative course. A negative
                        // value fails course >= 0 above, and every later range needs course >
                        // 22.5, so -10 ends here and shows the 315 image.
                        image = R.drawable.offline_315;
                    }
                } else if (status == 1) {//行驶
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.driving_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.driving_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.driving_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.driving_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.driving_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.driving_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.driving_270;
                    } else {
                        image = R.drawable.driving_315;
                    }
                } else {//静止+怠速
                    // Every status not matched above lands here, including 2, 5 or a negative
                    // code, so an unfamiliar status is drawn with these images rather than the
                    // offline ones.
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.online_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.online_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.online_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.online_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.online_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.online_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.online_270;
                    } else {
                        image = R.drawable.online_315;
                    }
                }

                // Without this break, Java would fall through into case 1 and overwrite image with
                // a type 1 resource, so every case must end in break.
                break;
            // Same status sets and sector bounds as case 0, but the resources come from the
            // gray_1, blue_1 and green_1 sets. A type 1 device with status 4 and course 90 gets
            // gray_1_90.
            case 1://带箭头的车辆图标
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.gray_1_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.gray_1_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.gray_1_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.gray_1_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.gray_1_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.gray_1_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.gray_1_270;
                    } else {
                        image = R.drawable.gray_1_315;
                    }
                } else if (status == 1) {//行驶
                    // Status 1 selects the blue_1 names with the same eight sectors.
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.blue_1_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.blue_1_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.blue_1_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.blue_1_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.blue_1_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.blue_1_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.blue_1_270;
                    } else {
                        image = R.drawable.blue_1_315;
                    }
                } else {//静止+怠速
                    // Any other status selects the green_1 names. Example: status 2 with course
                    // 350 passes course > 337.5 and returns green_1_0.
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.green_1_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.green_1_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.green_1_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.green_1_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.green_1_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.green_1_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.green_1_270;
                    } else {
                        image = R.drawable.green_1_315;
                    }
                }

                break;
            // Type 2 has one image per status set and never reads course, so a change of heading
            // does not change its marker. Status 10 gives gray_2, status 1 gives blue_2, and
            // status 2 gives green_2.
            case 2:
                // The same four-code offline check; with no heading images, this three-way status
                // test is the whole decision for type 2.
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    image = R.drawable.gray_2;
                } else if (status == 1) {//行驶
                    image = R.drawable.blue_2;
                } else {//静止+怠速
                    image = R.drawable.green_2;
                }
                break;
            // Type 30 follows the type 2 pattern with the gray_30, blue_30 and green_30 resources
            // and no course test.
            case 30:
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    image = R.drawable.gray_30;
                } else if (status == 1) {//行驶
                    image = R.drawable.blue_30;
                } else {//静止+怠速
                    image = R.drawable.green_30;
                }
                break;
            // Type 32 likewise picks one of gray_32, blue_32 or green_32 by status alone.
            case 32:
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    image = R.drawable.gray_32;
                } else if (status == 1) {//行驶
                    image = R.drawable.blue_32;
                } else {//静止+怠速
                    image = R.drawable.green_32;
                }
                break;
            // Types 11 to 14 take their images from R.mipmap instead of R.drawable, and course is
            // ignored. The status 1 branch and the final branch assign the same yellow image, so
            // only the offline set (0, 3, 4, 10) looks different.
            case 11://牛
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    image = R.mipmap.cow_gray;
                } else if (status == 1) {//行驶
                    // This result equals the fallback below, so a type 11 device with status 1 and
                    // one with status 2 share one image.
                    image = R.mipmap.cow_yellow;
                } else {//静止+怠速
                    image = R.mipmap.cow_yellow;
                }
                break;
            // Type 12 repeats the type 11 layout with the sheep resources: gray when offline,
            // yellow otherwise.
            case 12://羊
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    image = R.mipmap.sheep_gray;
                } else if (status == 1) {//行驶
                    image = R.mipmap.sheep_yellow;
                } else {//静止+怠速
                    image = R.mipmap.sheep_yellow;
                }
                break;
            // Type 13 uses the cat resources with the same gray/yellow split.
            case 13://猫咪
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    image = R.mipmap.cat_gray;
                } else if (status == 1) {//行驶
                    image = R.mipmap.cat_yellow;
                } else {//静止+怠速
                    image = R.mipmap.cat_yellow;
                }
                break;
            // Type 14 uses the dog resources; as with 11 to 13, course has no effect on the
            // result.
            case 14://狗
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    image = R.mipmap.dog_gray;
                } else if (status == 1) {//行驶
                    image = R.mipmap.dog_yellow;
                } else {//静止+怠速
                    image = R.mipmap.dog_yellow;
                }
                break;
            // Type 21 is directional again, with the gray_21, blue_21 and green_21 sets and the
            // same eight sectors as case 0.
            case 21://偏移箭头车辆图标
                // The offline codes select the gray_21 set.
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.gray_21_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.gray_21_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.gray_21_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.gray_21_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.gray_21_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.gray_21_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.gray_21_270;
                    } else {
                        image = R.drawable.gray_21_315;
                    }
                } else if (status == 1) {//行驶
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.blue_21_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.blue_21_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.blue_21_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.blue_21_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.blue_21_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.blue_21_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.blue_21_270;
                    } else {
                        image = R.drawable.blue_21_315;
                    }
                } else {//静止+怠速
                    // Any other status selects green_21; status 2 with course 0 returns
                    // green_21_0.
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.green_21_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.green_21_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.green_21_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.green_21_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.green_21_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.green_21_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.green_21_270;
                    } else {
                        image = R.drawable.green_21_315;
                    }
                }
                break;
            // Type 22 matches type 21 in structure; only the resource prefix differs.
            case 22:
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.gray_22_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.gray_22_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.gray_22_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.gray_22_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.gray_22_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.gray_22_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.gray_22_270;
                    } else {
                        image = R.drawable.gray_22_315;
                    }
                } else if (status == 1) {//行驶
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.blue_22_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.blue_22_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.blue_22_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.blue_22_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.blue_22_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.blue_22_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.blue_22_270;
                    } else {
                        image = R.drawable.blue_22_315;
                    }
                } else {//静止+怠速
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.green_22_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.green_22_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.green_22_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.green_22_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.green_22_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.green_22_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.green_22_270;
                    } else {
                        image = R.drawable.green_22_315;
                    }
                }
                break;
            // Type 23 uses the _23 sets. Example: status 0 with course 200 is > 157.5 and <=
            // 202.5, so it returns gray_23_180.
            case 23://艺术箭头车辆图标
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.gray_23_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.gray_23_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.gray_23_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.gray_23_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.gray_23_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.gray_23_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.gray_23_270;
                    } else {
                        image = R.drawable.gray_23_315;
                    }
                } else if (status == 1) {//行驶
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.blue_23_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.blue_23_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.blue_23_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.blue_23_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.blue_23_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.blue_23_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.blue_23_270;
                    } else {
                        image = R.drawable.blue_23_315;
                    }
                } else {//静止+怠速
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.green_23_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.green_23_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.green_23_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.green_23_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.green_23_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.green_23_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.green_23_270;
                    } else {
                        image = R.drawable.green_23_315;
                    }
                }
                break;
            // Type 24 uses the _24 sets with identical branching and bounds.
            case 24://动态箭头车辆图标
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.gray_24_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.gray_24_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.gray_24_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.gray_24_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.gray_24_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.gray_24_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.gray_24_270;
                    } else {
                        image = R.drawable.gray_24_315;
                    }
                } else if (status == 1) {//行驶
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.blue_24_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.blue_24_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.blue_24_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.blue_24_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.blue_24_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.blue_24_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.blue_24_270;
                    } else {
                        image = R.drawable.blue_24_315;
                    }
                } else {//静止+怠速
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.green_24_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.green_24_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.green_24_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.green_24_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.green_24_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.green_24_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.green_24_270;
                    } else {
                        image = R.drawable.green_24_315;
                    }
                }
                break;
            // Type 25 uses the _25 sets with identical branching and bounds.
            case 25://箭头车辆图标
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.gray_25_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.gray_25_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.gray_25_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.gray_25_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.gray_25_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.gray_25_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.gray_25_270;
                    } else {
                        image = R.drawable.gray_25_315;
                    }
                } else if (status == 1) {//行驶
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.blue_25_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.blue_25_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.blue_25_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.blue_25_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.blue_25_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.blue_25_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.blue_25_270;
                    } else {
                        image = R.drawable.blue_25_315;
                    }
                } else {//静止+怠速
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.green_25_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.green_25_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.green_25_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.green_25_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.green_25_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.green_25_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.green_25_270;
                    } else {
                        image = R.drawable.green_25_315;
                    }
                }
                break;
            // Type 26 keeps the same branching, but its gray and blue names carry an extra 0 after
            // the family number in every sector except the first, as in gray_26_045 and
            // blue_26_0135, while the green names do not. Renamed or added drawables must follow
            // each set's own spelling, or these R references stop compiling.
            case 26://金属箭头车辆图标
                if (status == 3 || status == 0 || status == 4 || status == 10) {//离线
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        // Only the first sector uses the plain _0 suffix in all three type 26
                        // sets.
                        image = R.drawable.gray_26_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.gray_26_045;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.gray_26_090;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.gray_26_0135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.gray_26_0180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.gray_26_0225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.gray_26_0270;
                    } else {
                        image = R.drawable.gray_26_0315;
                    }
                } else if (status == 1) {//行驶
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        image = R.drawable.blue_26_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.blue_26_045;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.blue_26_090;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.blue_26_0135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.blue_26_0180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.blue_26_0225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.blue_26_0270;
                    } else {
                        image = R.drawable.blue_26_0315;
                    }
                } else {//静止+怠速
                    if (course >= 0 && (course <= 22.5 || course > 337.5)) {
                        // The green set uses the unpadded form, e.g. green_26_45 rather than
                        // green_26_045.
                        image = R.drawable.green_26_0;
                    } else if (course > 22.5 && course <= 67.5) {
                        image = R.drawable.green_26_45;
                    } else if (course > 67.5 && course <= 112.5) {
                        image = R.drawable.green_26_90;
                    } else if (course > 112.5 && course <= 157.5) {
                        image = R.drawable.green_26_135;
                    } else if (course > 157.5 && course <= 202.5) {
                        image = R.drawable.green_26_180;
                    } else if (course > 202.5 && course <= 247.5) {
                        image = R.drawable.green_26_225;
                    } else if (course > 247.5 && course <= 292.5) {
                        image = R.drawable.green_26_270;
                    } else {
                        image = R.drawable.green_26_315;
                    }
                }
                break;

            // Types not listed above, such as 3 or 27, always return offline_0 whatever the status
            // and course. Such a type still gets a marker, but it never shows heading or driving
            // state.
            default://未知类型固定使用离线图标
                image = R.drawable.offline_0;
                break;
        }
        // The returned int is a resource ID, not an image. Callers must resolve it through Android
        // resources, and for types 11 to 14 it names a mipmap rather than a drawable.
        return image;
    }

    /**
     * Turns a course in degrees into the string resource ID of one of eight compass labels. It
     * uses the same sector bounds as returnIconInt, so a caller can show a text heading that
     * agrees with the arrow icon for the same course.
     */
    public static int returnCourse(int course) {
        // As in returnIconInt, an int course tested against half-degree bounds means 0 to 22, and
        // 338 upward, map to course_N. For example, 350 fails course <= 22.5 but passes course >
        // 337.5.
        if (course >= 0 && (course <= 22.5 || course > 337.5)) {
            return R.string.course_N;
        } else if (course > 22.5 && course <= 67.5) {
            return R.string.course_EN;
        } else if (course > 67.5 && course <= 112.5) {
            // Example: course 90 is > 67.5 and <= 112.5, so the result is course_E, matching the
            // _90 icons.
            return R.string.course_E;
        } else if (course > 112.5 && course <= 157.5) {
            return R.string.course_ES;
        } else if (course > 157.5 && course <= 202.5) {
            // Whole-number courses 158 to 202 inclusive return course_S, matching the _180 icons.
            return R.string.course_S;
        } else if (course > 202.5 && course <= 247.5) {
            return R.string.course_WS;
        } else if (course > 247.5 && course <= 292.5) {
            return R.string.course_W;
        } else {
            // Reached for 293 to 337 and for every negative course, since a negative value fails
            // the first test and cannot meet any later lower bound. For example, -5 returns
            // course_WN, the same sector that gives the 315 icons.
            return R.string.course_WN;
        }
    }
}
