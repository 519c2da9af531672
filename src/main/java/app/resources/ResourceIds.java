/*
 * Holds only constant data: int arrays of attribute ids, each named after a component, and for
 * some arrays a set of int constants named Array_attribute that give a zero-based position in that
 * array. Nothing here computes or checks a value, so each index constant stays right only while
 * its array keeps its exact order; inserting or removing an id shifts every later position and
 * leaves the constants after it selecting other ids. The same id often sits in several arrays at
 * different positions, so an index constant means something only together with the array whose
 * name prefixes it. Many arrays have no index constants, and several named sets skip positions.
 */
package app.resources;

/**
 * Styleable attribute id arrays and the index of each attribute within its array.
 */
public final class ResourceIds {
    /**
     * Twenty-nine ids listed in rising order, with no index constants in this class, so a position
     * has to be counted by hand: index 0 is 2130968678 and index 13 is 2130969084.
     */
    public static final int[] ActionBar = {2130968678, 2130968685, 2130968686, 2130968875, 2130968876, 2130968877,
            2130968878, 2130968879, 2130968880, 2130968918, 2130968938, 2130968939, 2130968972, 2130969084, 2130969091,
            2130969098, 2130969099, 2130969103, 2130969116, 2130969137, 2130969256, 2130969353, 2130969400, 2130969408,
            2130969409, 2130969511, 2130969515, 2130969629, 2130969642};
    /**
     * Its single id 16842931 is also entry 0 of CoordinatorLayout_Layout and
     * LinearLayoutCompat_Layout, and is what NavigationView_android_layout_gravity (0) selects in
     * NavigationView.
     */
    public static final int[] ActionBarLayout = {16842931};
    public static final int[] ActionMenuItemView = {16843071};
    /**
     * Length zero, so no index is valid for it; reading position 0 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] ActionMenuView = new int[0];
    /**
     * Reuses five of ActionBar's ids at other positions. For example 2130969084 is ActionMode[3]
     * but ActionBar[13], so a position counted in one array cannot be used in the other. Index 2,
     * 2130968814, is not in ActionBar.
     */
    public static final int[] ActionMode = {2130968678, 2130968685, 2130968814, 2130969084, 2130969515, 2130969642};
    public static final int[] ActivityChooserView = {2130968997, 2130969122};
    public static final int[] AlertDialog = {16842994, 2130968736, 2130968737, 2130969244, 2130969245, 2130969349,
            2130969456, 2130969458};
    /**
     * Holds the same six ids in the same order as StateListDrawable further down, so a position
     * counted for one array matches the other only while both lists stay identical.
     */
    public static final int[] AnimatedStateListDrawableCompat = {16843036, 16843156, 16843157, 16843158, 16843532,
            16843533};
    /**
     * The id 16843161 is at index 1 here but at index 0 in AnimatedStateListDrawableTransition and
     * StateListDrawableItem.
     */
    public static final int[] AnimatedStateListDrawableItem = {16842960, 16843161};
    public static final int[] AnimatedStateListDrawableTransition = {16843161, 16843849, 16843850, 16843851};
    /**
     * Eight ids, and the constants below cover positions 0 to 7 with no gap. Trace:
     * AppBarLayout_elevation is 3, which selects AppBarLayout[3] = 2130968972. That same id is
     * MaterialButton[9], NavigationView[8] and SnackbarLayout[6], each reached through its own
     * *_elevation constant, and it is the only entry of DrawerLayout.
     */
    public static final int[] AppBarLayout = {16842964, 16843919, 16844096, 2130968972, 2130968999, 2130969234,
            2130969235, 2130969499};
    public static final int AppBarLayout_android_background = 0;
    public static final int AppBarLayout_android_touchscreenBlocksFocus = 1;
    public static final int AppBarLayout_android_keyboardNavigationCluster = 2;
    public static final int AppBarLayout_elevation = 3;
    public static final int AppBarLayout_expanded = 4;
    public static final int AppBarLayout_liftOnScroll = 5;
    public static final int AppBarLayout_liftOnScrollTargetViewId = 6;
    public static final int AppBarLayout_statusBarForeground = 7;
    /**
     * Four ids with no index constants in this class.
     */
    public static final int[] AppBarLayoutStates = {2130969493, 2130969494, 2130969496, 2130969497};
    /**
     * Three ids, all named by the constants that follow, for example layout_scrollFlags 1 selects
     * 2130969232.
     */
    public static final int[] AppBarLayout_Layout = {2130969231, 2130969232, 2130969233};
    public static final int AppBarLayout_Layout_layout_scrollEffect = 0;
    public static final int AppBarLayout_Layout_layout_scrollFlags = 1;
    public static final int AppBarLayout_Layout_layout_scrollInterpolator = 2;
    public static final int[] AppCompatImageView = {16843033, 2130969483, 2130969627, 2130969628};
    public static final int[] AppCompatSeekBar = {16843074, 2130969623, 2130969624, 2130969625};
    /**
     * Starts with 16842804, the same id that Chip_android_textAppearance,
     * MaterialTextView_android_textAppearance and ThemeEnforcement_android_textAppearance select
     * at index 0 of their arrays.
     */
    public static final int[] AppCompatTextHelper = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    /**
     * Its last ids 2130969059, 2130969068, 2130969557 and 2130969606 are also the final four
     * entries of TextAppearance (positions 12 to 15), and 2130969237 here is what
     * MaterialTextView_lineHeight selects.
     */
    public static final int[] AppCompatTextView = {16842804, 2130968672, 2130968673, 2130968674, 2130968675,
            2130968676, 2130968951, 2130968952, 2130968953, 2130968956, 2130968958, 2130968959, 2130968960, 2130968961,
            2130968976, 2130969028, 2130969059, 2130969068, 2130969163, 2130969237, 2130969557, 2130969606};
    /**
     * The largest list with no index constants. 2130969098 appears here and also as ActionBar[15],
     * so entries shared with other arrays still have to be located separately in each one.
     */
    public static final int[] AppCompatTheme = {16842839, 16842926, 2130968615, 2130968616, 2130968617, 2130968618,
            2130968619, 2130968620, 2130968621, 2130968622, 2130968623, 2130968624, 2130968625, 2130968626, 2130968627,
            2130968629, 2130968630, 2130968631, 2130968632, 2130968633, 2130968634, 2130968635, 2130968636, 2130968637,
            2130968638, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646,
            2130968647, 2130968651, 2130968652, 2130968653, 2130968654, 2130968655, 2130968671, 2130968711, 2130968729,
            2130968730, 2130968731, 2130968732, 2130968733, 2130968739, 2130968740, 2130968768, 2130968778, 2130968827,
            2130968828, 2130968829, 2130968831, 2130968832, 2130968833, 2130968834, 2130968851, 2130968853, 2130968864,
            2130968890, 2130968934, 2130968935, 2130968936, 2130968941, 2130968946, 2130968965, 2130968966, 2130968969,
            2130968970, 2130968971, 2130969098, 2130969114, 2130969240, 2130969241, 2130969242, 2130969243, 2130969246,
            2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969378,
            2130969379, 2130969380, 2130969399, 2130969401, 2130969413, 2130969415, 2130969416, 2130969417, 2130969434,
            2130969435, 2130969436, 2130969437, 2130969477, 2130969478, 2130969523, 2130969580, 2130969582, 2130969583,
            2130969584, 2130969586, 2130969587, 2130969588, 2130969589, 2130969595, 2130969596, 2130969645, 2130969646,
            2130969649, 2130969650, 2130969690, 2130969699, 2130969700, 2130969701, 2130969702, 2130969703, 2130969704,
            2130969705, 2130969706, 2130969707, 2130969708};
    /**
     * Twelve ids, all named by positions 0 to 11. Trace: Badge_number is 9, which selects
     * 2130969359, and Badge_verticalOffset is 10, which selects 2130969688.
     */
    public static final int[] Badge = {2130968679, 2130968689, 2130968690, 2130968692, 2130968693, 2130968694,
            2130969100, 2130969101, 2130969307, 2130969359, 2130969688, 2130969689};
    public static final int Badge_backgroundColor = 0;
    public static final int Badge_badgeGravity = 1;
    public static final int Badge_badgeRadius = 2;
    public static final int Badge_badgeTextColor = 3;
    public static final int Badge_badgeWidePadding = 4;
    public static final int Badge_badgeWithTextRadius = 5;
    public static final int Badge_horizontalOffset = 6;
    public static final int Badge_horizontalOffsetWithText = 7;
    public static final int Badge_maxCharacterCount = 8;
    public static final int Badge_number = 9;
    public static final int Badge_verticalOffset = 10;
    public static final int Badge_verticalOffsetWithText = 11;
    /**
     * Nine ids, but the constants start at 1, so position 0 (16843065) has no name in this class.
     * Trace: BaseProgressIndicator_trackThickness is 8, which selects the last entry, 2130969663.
     */
    public static final int[] BaseProgressIndicator = {16843065, 2130969089, 2130969117, 2130969318, 2130969449,
            2130969451, 2130969658, 2130969661, 2130969663};
    public static final int BaseProgressIndicator_hideAnimationBehavior = 1;
    public static final int BaseProgressIndicator_indicatorColor = 2;
    public static final int BaseProgressIndicator_minHideDelay = 3;
    public static final int BaseProgressIndicator_showAnimationBehavior = 4;
    public static final int BaseProgressIndicator_showDelay = 5;
    public static final int BaseProgressIndicator_trackColor = 6;
    public static final int BaseProgressIndicator_trackCornerRadius = 7;
    public static final int BaseProgressIndicator_trackThickness = 8;
    /**
     * No index constants. Entries 9 to 11 (2130969370, 2130969372, 2130969373) are the first three
     * ids of Insets and entries 13 to 15 of BottomSheetBehavior_Layout; entry 8, 2130969352, is
     * what MaterialToolbar_navigationIconTint selects.
     */
    public static final int[] BottomAppBar = {2130968687, 2130968972, 2130969016, 2130969017, 2130969018, 2130969019,
            2130969020, 2130969092, 2130969352, 2130969370, 2130969372, 2130969373};
    public static final int[] BottomNavigationView = {16843072, 2130969131};
    /**
     * Nineteen ids, named for positions 0 to 17 only; position 18 (2130969445) has no constant.
     * Its behavior ids run 2130968701 to 2130968709 without 2130968706, the single entry of
     * ScrollingViewBehavior_Layout. Trace: paddingBottomSystemWindowInsets is 13, which selects
     * 2130969370, equal to Insets[0].
     */
    public static final int[] BottomSheetBehavior_Layout = {16843039, 16843040, 16843840, 2130968687, 2130968701,
            2130968702, 2130968703, 2130968704, 2130968705, 2130968707, 2130968708, 2130968709, 2130969077, 2130969370,
            2130969372, 2130969373, 2130969376, 2130969442, 2130969445};
    public static final int BottomSheetBehavior_Layout_android_maxWidth = 0;
    public static final int BottomSheetBehavior_Layout_android_maxHeight = 1;
    public static final int BottomSheetBehavior_Layout_android_elevation = 2;
    public static final int BottomSheetBehavior_Layout_backgroundTint = 3;
    public static final int BottomSheetBehavior_Layout_behavior_draggable = 4;
    public static final int BottomSheetBehavior_Layout_behavior_expandedOffset = 5;
    public static final int BottomSheetBehavior_Layout_behavior_fitToContents = 6;
    public static final int BottomSheetBehavior_Layout_behavior_halfExpandedRatio = 7;
    public static final int BottomSheetBehavior_Layout_behavior_hideable = 8;
    public static final int BottomSheetBehavior_Layout_behavior_peekHeight = 9;
    public static final int BottomSheetBehavior_Layout_behavior_saveFlags = 10;
    public static final int BottomSheetBehavior_Layout_behavior_skipCollapsed = 11;
    public static final int BottomSheetBehavior_Layout_gestureInsetBottomIgnored = 12;
    public static final int BottomSheetBehavior_Layout_paddingBottomSystemWindowInsets = 13;
    public static final int BottomSheetBehavior_Layout_paddingLeftSystemWindowInsets = 14;
    public static final int BottomSheetBehavior_Layout_paddingRightSystemWindowInsets = 15;
    public static final int BottomSheetBehavior_Layout_paddingTopSystemWindowInsets = 16;
    public static final int BottomSheetBehavior_Layout_shapeAppearance = 17;
    public static final int[] ButtonBarLayout = {2130968656};
    /**
     * Thirteen ids with no constants. It shares 2130968881, 2130968882, 2130968884, 2130968885 and
     * 2130968887 with ShapeableImageView, which also holds 2130968883 and 2130968886 between them,
     * so 2130968884 is CardView[10] but ShapeableImageView[3].
     */
    public static final int[] CardView = {16843071, 16843072, 2130968755, 2130968756, 2130968757, 2130968759,
            2130968760, 2130968761, 2130968881, 2130968882, 2130968884, 2130968885, 2130968887};
    /**
     * Forty-two ids. The constants below name positions 0, 1, 3 to 37 and 39 to 41; position 2
     * (16842904, the id TextAppearance_android_textColor selects) and position 38 (2130969445) are
     * unnamed. Trace: Chip_shapeAppearance is 37, which selects 2130969442, the same id as
     * MaterialShape_shapeAppearance (0).
     */
    public static final int[] Chip = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968772, 2130968773, 2130968776, 2130968777, 2130968779, 2130968780, 2130968781, 2130968783, 2130968784,
            2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968794, 2130968795, 2130968796, 2130968798,
            2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968986, 2130969090,
            2130969104, 2130969108, 2130969424, 2130969442, 2130969445, 2130969453, 2130969597, 2130969608};
    public static final int Chip_android_textAppearance = 0;
    public static final int Chip_android_textSize = 1;
    /**
     * Jumps from 1 to 3 because index 2 has no constant here.
     */
    public static final int Chip_android_ellipsize = 3;
    public static final int Chip_android_maxWidth = 4;
    public static final int Chip_android_text = 5;
    public static final int Chip_android_checkable = 6;
    public static final int Chip_checkedIcon = 7;
    public static final int Chip_checkedIconEnabled = 8;
    public static final int Chip_checkedIconTint = 9;
    public static final int Chip_checkedIconVisible = 10;
    public static final int Chip_chipBackgroundColor = 11;
    public static final int Chip_chipCornerRadius = 12;
    public static final int Chip_chipEndPadding = 13;
    public static final int Chip_chipIcon = 14;
    public static final int Chip_chipIconEnabled = 15;
    public static final int Chip_chipIconSize = 16;
    public static final int Chip_chipIconTint = 17;
    public static final int Chip_chipIconVisible = 18;
    public static final int Chip_chipMinHeight = 19;
    public static final int Chip_chipMinTouchTargetSize = 20;
    public static final int Chip_chipStartPadding = 21;
    public static final int Chip_chipStrokeColor = 22;
    public static final int Chip_chipStrokeWidth = 23;
    public static final int Chip_chipSurfaceColor = 24;
    public static final int Chip_closeIcon = 25;
    public static final int Chip_closeIconEnabled = 26;
    public static final int Chip_closeIconEndPadding = 27;
    public static final int Chip_closeIconSize = 28;
    public static final int Chip_closeIconStartPadding = 29;
    public static final int Chip_closeIconTint = 30;
    public static final int Chip_closeIconVisible = 31;
    public static final int Chip_ensureMinTouchTargetSize = 32;
    public static final int Chip_hideMotionSpec = 33;
    public static final int Chip_iconEndPadding = 34;
    public static final int Chip_iconStartPadding = 35;
    /**
     * Selects 2130969424, the same id MaterialButton_rippleColor reaches at position 16.
     */
    public static final int Chip_rippleColor = 36;
    public static final int Chip_shapeAppearance = 37;
    /**
     * Skips 38, whose id 2130969445 is what MaterialShape_shapeAppearanceOverlay names in its own
     * array. Position 39 holds 2130969453, the same id as ExtendedFloatingActionButton[4].
     */
    public static final int Chip_showMotionSpec = 39;
    public static final int Chip_textEndPadding = 40;
    public static final int Chip_textStartPadding = 41;
    /**
     * Seven ids, all named. selectionRequired (4) and singleSelection (6) select 2130969440 and
     * 2130969460, which MaterialButtonToggleGroup reaches at positions 1 and 2.
     */
    public static final int[] ChipGroup = {2130968771, 2130968790, 2130968791, 2130968792, 2130969440, 2130969459,
            2130969460};
    public static final int ChipGroup_checkedChip = 0;
    public static final int ChipGroup_chipSpacing = 1;
    public static final int ChipGroup_chipSpacingHorizontal = 2;
    public static final int ChipGroup_chipSpacingVertical = 3;
    public static final int ChipGroup_selectionRequired = 4;
    public static final int ChipGroup_singleLine = 5;
    public static final int ChipGroup_singleSelection = 6;
    /**
     * Three ids, all named. LinearProgressIndicator further down holds two nearby ids and has no
     * constants.
     */
    public static final int[] CircularProgressIndicator = {2130969118, 2130969120, 2130969121};
    public static final int CircularProgressIndicator_indicatorDirectionCircular = 0;
    public static final int CircularProgressIndicator_indicatorInset = 1;
    public static final int CircularProgressIndicator_indicatorSize = 2;
    public static final int[] ClockFaceView = {2130968803, 2130968806};
    public static final int ClockFaceView_clockFaceBackgroundColor = 0;
    public static final int ClockFaceView_clockNumberTextColor = 1;
    /**
     * ClockHandView_materialCircleRadius (1) selects 2130969295, which is also the single entry of
     * RadialViewGroup, named there at position 0.
     */
    public static final int[] ClockHandView = {2130968804, 2130969295, 2130969441};
    public static final int ClockHandView_clockHandColor = 0;
    public static final int ClockHandView_materialCircleRadius = 1;
    public static final int ClockHandView_selectorSize = 2;
    /**
     * No constants. 2130969629 appears here and also as ActionBar[27] and Toolbar[21], which shows
     * again that shared ids land at unrelated positions.
     */
    public static final int[] CollapsingToolbarLayout = {2130968818, 2130968819, 2130968820, 2130968888, 2130969001,
            2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969015, 2130969070,
            2130969310, 2130969429, 2130969431, 2130969500, 2130969629, 2130969631, 2130969632, 2130969639,
            2130969644};
    public static final int[] CollapsingToolbarLayout_Layout = {2130969175, 2130969176};
    /**
     * 16843173 at index 0 is also GradientColorItem[0] and NavigationBarActiveIndicator[2]. Index
     * 1, 16843551, is the first id of KeyAttribute.
     */
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968657, 2130969159};
    public static final int[] CompoundButton = {16843015, 2130968734, 2130968742, 2130968743};
    /**
     * No constants. Indices 0 to 12 match ConstraintSet, but ConstraintSet then inserts 16843189
     * and 16843190, so 16843551 is Constraint[13] but ConstraintSet[15]. Constraint ends with
     * 2130969691, which ConstraintSet lacks and which is also PropertySet's last entry.
     */
    public static final int[] Constraint = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968661, 2130968696, 2130968697, 2130968698, 2130968763, 2130968871, 2130968950, 2130969039, 2130969040,
            2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049,
            2130969050, 2130969051, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969177, 2130969178,
            2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187,
            2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
            2130969215, 2130969216, 2130969217, 2130969218, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
            2130969225, 2130969226, 2130969227, 2130969343, 2130969344, 2130969386, 2130969393, 2130969667, 2130969669,
            2130969691};
    /**
     * Shares its first id 16842948 with Constraint but differs from the second entry on. It also
     * holds 2130969169, which is MotionLayout[2], and ends with 2130969230, which Constraint
     * lacks.
     */
    public static final int[] ConstraintLayout_Layout = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969,
            16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968696, 2130968697,
            2130968698, 2130968763, 2130968868, 2130968871, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043,
            2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969053,
            2130969054, 2130969055, 2130969056, 2130969057, 2130969169, 2130969177, 2130969178, 2130969179, 2130969180,
            2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
            2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
            2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
            2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
            2130969217, 2130969218, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226,
            2130969227, 2130969230};
    public static final int[] ConstraintLayout_placeholder = {2130968873, 2130969397};
    /**
     * Compared with Constraint, the offset changes twice: +2 after 16843072 (two inserted ids) and
     * +3 after 2130968871, where 2130968933 is inserted. Trace: 2130968950 is Constraint[33] but
     * ConstraintSet[36]. It has no final 2130969691.
     */
    public static final int[] ConstraintSet = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
            16843770, 16843840, 2130968661, 2130968696, 2130968697, 2130968698, 2130968763, 2130968871, 2130968933,
            2130968950, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046,
            2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969053, 2130969054, 2130969055, 2130969056,
            2130969057, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
            2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202,
            2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
            2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969343, 2130969344, 2130969386,
            2130969393, 2130969667, 2130969669};
    public static final int[] CoordinatorLayout = {2130969158, 2130969498};
    public static final int[] CoordinatorLayout_Layout = {16842931, 2130969172, 2130969173, 2130969174, 2130969219,
            2130969228, 2130969229};
    /**
     * Nine ids with no constants; the run 2130968912 to 2130968920 leaves out 2130968918, which is
     * ActionBar[9].
     */
    public static final int[] CustomAttribute = {2130968670, 2130968912, 2130968913, 2130968914, 2130968915,
            2130968916, 2130968917, 2130968919, 2130968920};
    public static final int[] DrawerArrowToggle = {2130968668, 2130968669, 2130968695, 2130968826, 2130968957,
            2130969076, 2130969476, 2130969611};
    /**
     * Its one id 2130968972 is what the *_elevation constants of AppBarLayout, MaterialButton,
     * NavigationView and SnackbarLayout select in their own arrays.
     */
    public static final int[] DrawerLayout = {2130968972};
    /**
     * Entries 3 and 4 (2130969090, 2130969453) are the ids that Chip_hideMotionSpec (33) and
     * Chip_showMotionSpec (39) select; FloatingActionButton holds both as well.
     */
    public static final int[] ExtendedFloatingActionButton = {2130968817, 2130968972, 2130969009, 2130969090,
            2130969453, 2130969457};
    /**
     * behavior_autoHide (0) selects 2130968699, the single entry of
     * FloatingActionButton_Behavior_Layout, where the constant of the same suffix is also 0;
     * behavior_autoShrink (1) selects 2130968700.
     */
    public static final int[] ExtendedFloatingActionButton_Behavior_Layout = {2130968699, 2130968700};
    public static final int ExtendedFloatingActionButton_Behavior_Layout_behavior_autoHide = 0;
    public static final int ExtendedFloatingActionButton_Behavior_Layout_behavior_autoShrink = 1;
    public static final int[] FloatingActionButton = {16842766, 2130968687, 2130968688, 2130968710, 2130968972,
            2130968986, 2130969021, 2130969022, 2130969090, 2130969102, 2130969309, 2130969406, 2130969424, 2130969442,
            2130969445, 2130969453, 2130969684};
    public static final int[] FloatingActionButton_Behavior_Layout = {2130968699};
    public static final int FloatingActionButton_Behavior_Layout_behavior_autoHide = 0;
    /**
     * Two ids, both named: itemSpacing 0 selects 2130969148, lineSpacing 1 selects 2130969238.
     */
    public static final int[] FlowLayout = {2130969148, 2130969238};
    public static final int FlowLayout_itemSpacing = 0;
    public static final int FlowLayout_lineSpacing = 1;
    public static final int[] FontFamily = {2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
            2130969066};
    /**
     * Ten ids with no constants; 2130969068 at index 7 is also TextAppearance[13], a position
     * TextAppearance leaves unnamed.
     */
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969058,
            2130969067, 2130969068, 2130969069, 2130969674};
    /**
     * Three ids, all named; foregroundInsidePadding (2) selects 2130969071.
     */
    public static final int[] ForegroundLinearLayout = {16843017, 16843264, 2130969071};
    public static final int ForegroundLinearLayout_android_foreground = 0;
    public static final int ForegroundLinearLayout_android_foregroundGravity = 1;
    public static final int ForegroundLinearLayout_foregroundInsidePadding = 2;
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
    public static final int[] ImageFilterView = {2130968659, 2130968728, 2130968889, 2130968909, 2130969368,
            2130969425, 2130969426, 2130969427, 2130969693};
    /**
     * Holds the same four ids as BottomSheetBehavior_Layout positions 13 to 16, so for those four
     * the BottomSheet constant minus 13 gives the position here. Trace:
     * paddingBottomSystemWindowInsets 13 gives Insets[0] = 2130969370.
     */
    public static final int[] Insets = {2130969370, 2130969372, 2130969373, 2130969376};
    /**
     * Eighteen ids with no constants. Positions 1 to 11 hold exactly the eleven ids of Transform,
     * one place higher than in Transform.
     */
    public static final int[] KeyAttribute = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130968911, 2130969075, 2130969343, 2130969345,
            2130969667, 2130969669};
    /**
     * Shares positions 0 to 15 with KeyTimeCycle, then differs: KeyCycle[16] is 2130969695, while
     * KeyTimeCycle[16] is 2130969694 and 2130969695 moves to index 17.
     */
    public static final int[] KeyCycle = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968911, 2130969075, 2130969343, 2130969345, 2130969667, 2130969669,
            2130969695, 2130969696, 2130969697, 2130969698};
    public static final int[] KeyPosition = {2130968911, 2130968950, 2130969075, 2130969156, 2130969345, 2130969386,
            2130969388, 2130969389, 2130969390, 2130969391, 2130969461, 2130969667};
    public static final int[] KeyTimeCycle = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968911, 2130969075, 2130969343, 2130969345, 2130969667, 2130969669,
            2130969694, 2130969695, 2130969696, 2130969697};
    public static final int[] KeyTrigger = {2130969075, 2130969345, 2130969346, 2130969347, 2130969361, 2130969363,
            2130969364, 2130969671, 2130969672, 2130969673};
    /**
     * No constants. Its run from 2130969177 to 2130969227 leaves out 2130969208, which Constraint
     * and ConstraintSet include, so entries after that point sit one place earlier in this run
     * than in theirs.
     */
    public static final int[] Layout = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843701, 16843702, 2130968696, 2130968697, 2130968698, 2130968763, 2130968871, 2130969177, 2130969178,
            2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187,
            2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
            2130969216, 2130969217, 2130969218, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225,
            2130969226, 2130969227, 2130969308, 2130969312, 2130969317, 2130969321};
    public static final int[] LinearLayoutCompat = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968939,
            2130968944, 2130969314, 2130969452};
    public static final int[] LinearLayoutCompat_Layout = {16842931, 16842996, 16842997, 16843137};
    public static final int[] LinearProgressIndicator = {2130969115, 2130969119};
    public static final int[] ListPopupWindow = {16843436, 16843437};
    public static final int[] MaterialAlertDialog = {2130968680, 2130968681, 2130968682, 2130968683};
    public static final int[] MaterialAlertDialogTheme = {2130969267, 2130969268, 2130969269, 2130969270, 2130969271,
            2130969272};
    /**
     * One id, named at 0: 16843296, also SearchView[2].
     */
    public static final int[] MaterialAutoCompleteTextView = {16843296};
    public static final int MaterialAutoCompleteTextView_android_inputType = 0;
    /**
     * Twenty-one ids. Constants name 0 to 16, 19 and 20; positions 17 and 18 hold 2130969442 and
     * 2130969445, the two MaterialShape ids, without names here. The four inset ids at 1 to 4 are
     * the same as MaterialCalendarItem 0 to 3, and positions 0, 6 and 7 match ViewBackgroundHelper
     * 0 to 2.
     */
    public static final int[] MaterialButton = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968687, 2130968688, 2130968897, 2130968972, 2130969103, 2130969105, 2130969106, 2130969107, 2130969109,
            2130969110, 2130969424, 2130969442, 2130969445, 2130969501, 2130969502};
    public static final int MaterialButton_android_background = 0;
    public static final int MaterialButton_android_insetLeft = 1;
    public static final int MaterialButton_android_insetRight = 2;
    public static final int MaterialButton_android_insetTop = 3;
    public static final int MaterialButton_android_insetBottom = 4;
    public static final int MaterialButton_android_checkable = 5;
    public static final int MaterialButton_backgroundTint = 6;
    public static final int MaterialButton_backgroundTintMode = 7;
    public static final int MaterialButton_cornerRadius = 8;
    public static final int MaterialButton_elevation = 9;
    public static final int MaterialButton_icon = 10;
    public static final int MaterialButton_iconGravity = 11;
    public static final int MaterialButton_iconPadding = 12;
    public static final int MaterialButton_iconSize = 13;
    public static final int MaterialButton_iconTint = 14;
    public static final int MaterialButton_iconTintMode = 15;
    public static final int MaterialButton_rippleColor = 16;
    /**
     * Jumps from 16 to 19 because the two shape ids between them are unnamed in this class.
     */
    public static final int MaterialButton_strokeColor = 19;
    public static final int MaterialButton_strokeWidth = 20;
    public static final int[] MaterialButtonToggleGroup = {2130968770, 2130969440, 2130969460};
    public static final int MaterialButtonToggleGroup_checkedButton = 0;
    public static final int MaterialButtonToggleGroup_selectionRequired = 1;
    public static final int MaterialButtonToggleGroup_singleSelection = 2;
    /**
     * Ten ids; constants skip position 0 (16843277) and position 5 (2130969358). Trace:
     * MaterialCalendar_rangeFillColor is 6, which selects 2130969414.
     */
    public static final int[] MaterialCalendar = {16843277, 2130968923, 2130968924, 2130968925, 2130968926,
            2130969358, 2130969414, 2130969710, 2130969711, 2130969712};
    public static final int MaterialCalendar_dayInvalidStyle = 1;
    public static final int MaterialCalendar_daySelectedStyle = 2;
    public static final int MaterialCalendar_dayStyle = 3;
    public static final int MaterialCalendar_dayTodayStyle = 4;
    public static final int MaterialCalendar_rangeFillColor = 6;
    public static final int MaterialCalendar_yearSelectedStyle = 7;
    public static final int MaterialCalendar_yearStyle = 8;
    public static final int MaterialCalendar_yearTodayStyle = 9;
    /**
     * Ten ids, all named. itemShapeAppearance (5) selects 2130969141 and itemTextColor (9) selects
     * 2130969154; NavigationView reaches the same two ids at 16 and 24.
     */
    public static final int[] MaterialCalendarItem = {16843191, 16843192, 16843193, 16843194, 2130969129, 2130969141,
            2130969142, 2130969149, 2130969150, 2130969154};
    public static final int MaterialCalendarItem_android_insetLeft = 0;
    public static final int MaterialCalendarItem_android_insetRight = 1;
    public static final int MaterialCalendarItem_android_insetTop = 2;
    public static final int MaterialCalendarItem_android_insetBottom = 3;
    public static final int MaterialCalendarItem_itemFillColor = 4;
    public static final int MaterialCalendarItem_itemShapeAppearance = 5;
    public static final int MaterialCalendarItem_itemShapeAppearanceOverlay = 6;
    public static final int MaterialCalendarItem_itemStrokeColor = 7;
    public static final int MaterialCalendarItem_itemStrokeWidth = 8;
    public static final int MaterialCalendarItem_itemTextColor = 9;
    /**
     * Twelve ids with no constants. Index 0, 16843237, is the id that
     * MaterialButton_android_checkable (5) and Chip_android_checkable (6) select; indices 10 and
     * 11 equal MaterialButton's stroke ids.
     */
    public static final int[] MaterialCardView = {16843237, 2130968758, 2130968772, 2130968774, 2130968775,
            2130968776, 2130969424, 2130969442, 2130969445, 2130969495, 2130969501, 2130969502};
    /**
     * Same two ids and same constants as MaterialRadioButton; SwitchMaterial holds only
     * 2130969685, at index 0 with no constant.
     */
    public static final int[] MaterialCheckBox = {2130968742, 2130969685};
    public static final int MaterialCheckBox_buttonTint = 0;
    public static final int MaterialCheckBox_useMaterialThemeColors = 1;
    public static final int[] MaterialDivider = {2130968940, 2130968942, 2130968943, 2130968945};
    public static final int[] MaterialRadioButton = {2130968742, 2130969685};
    public static final int MaterialRadioButton_buttonTint = 0;
    public static final int MaterialRadioButton_useMaterialThemeColors = 1;
    /**
     * Two ids: 2130969442 (0) and 2130969445 (1). These also appear unnamed inside Chip,
     * MaterialButton, NavigationView and TextInputLayout.
     */
    public static final int[] MaterialShape = {2130969442, 2130969445};
    public static final int MaterialShape_shapeAppearance = 0;
    public static final int MaterialShape_shapeAppearanceOverlay = 1;
    /**
     * android_lineHeight (1) selects 16844159 and lineHeight (2) selects 2130969237, two different
     * ids; MaterialTextView holds both at the same positions but has 16842804 rather than 16843958
     * at 0.
     */
    public static final int[] MaterialTextAppearance = {16843958, 16844159, 2130969237};
    public static final int MaterialTextAppearance_android_letterSpacing = 0;
    public static final int MaterialTextAppearance_android_lineHeight = 1;
    public static final int MaterialTextAppearance_lineHeight = 2;
    public static final int[] MaterialTextView = {16842804, 16844159, 2130969237};
    public static final int MaterialTextView_android_textAppearance = 0;
    public static final int MaterialTextView_android_lineHeight = 1;
    public static final int MaterialTextView_lineHeight = 2;
    public static final int[] MaterialTimePicker = {2130968805, 2130969157};
    /**
     * navigationIconTint (0) selects 2130969352, which is BottomAppBar[8]; Toolbar holds the
     * neighbouring 2130969350 and 2130969351 but not this id.
     */
    public static final int[] MaterialToolbar = {2130969352, 2130969512, 2130969630};
    public static final int MaterialToolbar_navigationIconTint = 0;
    public static final int MaterialToolbar_subtitleCentered = 1;
    public static final int MaterialToolbar_titleCentered = 2;
    public static final int[] MenuGroup = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Twenty-three ids with no constants; entries 18 and 19 (2130969109, 2130969110) are what
     * MaterialButton_iconTint and MaterialButton_iconTintMode select.
     */
    public static final int[] MenuItem = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968628, 2130968648, 2130968650,
            2130968658, 2130968874, 2130969109, 2130969110, 2130969360, 2130969450, 2130969652};
    public static final int[] MenuView = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969405, 2130969503};
    public static final int[] MockView = {2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327};
    public static final int[] Motion = {2130968661, 2130968950, 2130969342, 2130969344, 2130969386, 2130969667};
    public static final int[] MotionHelper = {2130969362, 2130969365};
    public static final int[] MotionLayout = {2130968666, 2130968910, 2130969169, 2130969328, 2130969343,
            2130969454};
    public static final int[] MotionScene = {2130968928, 2130969170};
    public static final int[] MotionTelltales = {2130969554, 2130969555, 2130969556};
    public static final int[] NavigationBarActiveIndicator = {16843093, 16843097, 16843173, 2130969259, 2130969442};
    public static final int[] NavigationBarView = {2130968687, 2130968972, 2130969127, 2130969128, 2130969133,
            2130969134, 2130969138, 2130969139, 2130969140, 2130969152, 2130969153, 2130969154, 2130969162,
            2130969315};
    public static final int[] NavigationRailView = {2130969083, 2130969136, 2130969316};
    /**
     * Thirty-four ids. Constants cover 0 to 26 and 29 to 33; positions 27 and 28 hold the two
     * MaterialShape ids without names. Trace: NavigationView_headerLayout is 9, which selects
     * 2130969083, also NavigationRailView[0].
     */
    public static final int[] NavigationView = {16842931, 16842964, 16842973, 16843039, 2130968713, 2130968942,
            2130968943, 2130968963, 2130968972, 2130969083, 2130969128, 2130969130, 2130969132, 2130969133, 2130969134,
            2130969135, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969151,
            2130969154, 2130969155, 2130969315, 2130969442, 2130969445, 2130969506, 2130969507, 2130969508, 2130969509,
            2130969653};
    public static final int NavigationView_android_layout_gravity = 0;
    public static final int NavigationView_android_background = 1;
    public static final int NavigationView_android_fitsSystemWindows = 2;
    public static final int NavigationView_android_maxWidth = 3;
    public static final int NavigationView_bottomInsetScrimEnabled = 4;
    public static final int NavigationView_dividerInsetEnd = 5;
    public static final int NavigationView_dividerInsetStart = 6;
    public static final int NavigationView_drawerLayoutCornerSize = 7;
    public static final int NavigationView_elevation = 8;
    public static final int NavigationView_headerLayout = 9;
    public static final int NavigationView_itemBackground = 10;
    public static final int NavigationView_itemHorizontalPadding = 11;
    public static final int NavigationView_itemIconPadding = 12;
    public static final int NavigationView_itemIconSize = 13;
    public static final int NavigationView_itemIconTint = 14;
    public static final int NavigationView_itemMaxLines = 15;
    public static final int NavigationView_itemShapeAppearance = 16;
    public static final int NavigationView_itemShapeAppearanceOverlay = 17;
    public static final int NavigationView_itemShapeFillColor = 18;
    public static final int NavigationView_itemShapeInsetBottom = 19;
    public static final int NavigationView_itemShapeInsetEnd = 20;
    public static final int NavigationView_itemShapeInsetStart = 21;
    public static final int NavigationView_itemShapeInsetTop = 22;
    public static final int NavigationView_itemTextAppearance = 23;
    public static final int NavigationView_itemTextColor = 24;
    public static final int NavigationView_itemVerticalPadding = 25;
    public static final int NavigationView_menu = 26;
    /**
     * Jumps from 26 to 29 because positions 27 and 28 are unnamed.
     */
    public static final int NavigationView_subheaderColor = 29;
    public static final int NavigationView_subheaderInsetEnd = 30;
    public static final int NavigationView_subheaderInsetStart = 31;
    public static final int NavigationView_subheaderTextAppearance = 32;
    public static final int NavigationView_topInsetScrimEnabled = 33;
    public static final int[] OnClick = {2130968802, 2130969553};
    public static final int[] OnSwipe = {2130968947, 2130968948, 2130968949, 2130969236, 2130969304, 2130969311,
            2130969348, 2130969356, 2130969366, 2130969654, 2130969655, 2130969656};
    public static final int[] PopupWindow = {16843126, 16843465, 2130969367};
    public static final int[] PopupWindowBackgroundState = {2130969492};
    /**
     * Five ids; 16843551 at index 1 sits at index 13 in Constraint and 15 in ConstraintSet.
     */
    public static final int[] PropertySet = {16842972, 16843551, 2130969208, 2130969343, 2130969691};
    public static final int[] RadialViewGroup = {2130969295};
    public static final int RadialViewGroup_materialCircleRadius = 0;
    public static final int[] RangeSlider = {2130969319, 2130969687};
    public static final int[] RecycleListView = {2130969369, 2130969375};
    /**
     * No constants. Index 0, 16842948, is also the single entry of ViewPager2 and index 0 of
     * Constraint.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130969023, 2130969024, 2130969025,
            2130969026, 2130969027, 2130969171, 2130969423, 2130969466, 2130969485};
    public static final int[] ScrimInsetsFrameLayout = {2130969123};
    public static final int ScrimInsetsFrameLayout_insetForeground = 0;
    /**
     * behavior_overlapTop (0) selects 2130968706, the id absent from BottomSheetBehavior_Layout's
     * behavior run.
     */
    public static final int[] ScrollingViewBehavior_Layout = {2130968706};
    public static final int ScrollingViewBehavior_Layout_behavior_overlapTop = 0;
    public static final int[] SearchView = {16842970, 16843039, 16843296, 16843364, 2130968807, 2130968867,
            2130968929, 2130969078, 2130969111, 2130969168, 2130969410, 2130969411, 2130969432, 2130969433, 2130969510,
            2130969519, 2130969692};
    /**
     * Ten ids, all named, but not contiguous: the run skips 2130968897, so cornerSize (5) selects
     * 2130968898 rather than the first id plus 5. The skipped 2130968897 is what
     * MaterialButton_cornerRadius (8) selects.
     */
    public static final int[] ShapeAppearance = {2130968892, 2130968893, 2130968894, 2130968895, 2130968896,
            2130968898, 2130968899, 2130968900, 2130968901, 2130968902};
    public static final int ShapeAppearance_cornerFamily = 0;
    public static final int ShapeAppearance_cornerFamilyBottomLeft = 1;
    public static final int ShapeAppearance_cornerFamilyBottomRight = 2;
    public static final int ShapeAppearance_cornerFamilyTopLeft = 3;
    public static final int ShapeAppearance_cornerFamilyTopRight = 4;
    public static final int ShapeAppearance_cornerSize = 5;
    public static final int ShapeAppearance_cornerSizeBottomLeft = 6;
    public static final int ShapeAppearance_cornerSizeBottomRight = 7;
    public static final int ShapeAppearance_cornerSizeTopLeft = 8;
    public static final int ShapeAppearance_cornerSizeTopRight = 9;
    public static final int[] ShapeableImageView = {2130968881, 2130968882, 2130968883, 2130968884, 2130968885,
            2130968886, 2130968887, 2130969442, 2130969445, 2130969501, 2130969502};
    public static final int[] Slider = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969079, 2130969080,
            2130969160, 2130969161, 2130969612, 2130969613, 2130969614, 2130969615, 2130969616, 2130969620, 2130969621,
            2130969622, 2130969626, 2130969658, 2130969659, 2130969660, 2130969662};
    public static final int[] Snackbar = {2130969463, 2130969464, 2130969465};
    /**
     * Eight ids, all named. backgroundTint (4) selects 2130968687, the same id as
     * MaterialButton_backgroundTint (6) and BottomSheetBehavior_Layout_backgroundTint (3);
     * maxWidth (0) selects 16843039, as do the maxWidth constants of Chip (4), NavigationView (3)
     * and TextInputLayout (2).
     */
    public static final int[] SnackbarLayout = {16843039, 2130968649, 2130968662, 2130968684, 2130968687,
            2130968688, 2130968972, 2130969305};
    public static final int SnackbarLayout_android_maxWidth = 0;
    public static final int SnackbarLayout_actionTextColorAlpha = 1;
    public static final int SnackbarLayout_animationMode = 2;
    public static final int SnackbarLayout_backgroundOverlayColorAlpha = 3;
    public static final int SnackbarLayout_backgroundTint = 4;
    public static final int SnackbarLayout_backgroundTintMode = 5;
    public static final int SnackbarLayout_elevation = 6;
    public static final int SnackbarLayout_maxActionInlineWidth = 7;
    public static final int[] Spinner = {16842930, 16843126, 16843131, 16843362, 2130969400};
    public static final int[] State = {16842960, 2130968872};
    /**
     * Same ids and order as AnimatedStateListDrawableCompat above.
     */
    public static final int[] StateListDrawable = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] StateListDrawableItem = {16843161};
    public static final int[] StateSet = {2130968930};
    public static final int[] SwitchCompat = {16843044, 16843045, 16843074, 2130969455, 2130969479, 2130969521,
            2130969522, 2130969524, 2130969617, 2130969618, 2130969619, 2130969657, 2130969664, 2130969665};
    public static final int[] SwitchMaterial = {2130969685};
    public static final int[] TabItem = {16842754, 16842994, 16843087};
    /**
     * Twenty-six ids, all named. The ids rise by one through index 21 (2130969546) and then skip
     * 2130969547 and 2130969549, so tabSelectedTextColor (22) selects 2130969548 and
     * tabTextAppearance (23) selects 2130969550. Positions must come from the list, not from
     * arithmetic on ids.
     */
    public static final int[] TabLayout = {2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530,
            2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539,
            2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969548, 2130969550,
            2130969551, 2130969552};
    public static final int TabLayout_tabBackground = 0;
    public static final int TabLayout_tabContentStart = 1;
    public static final int TabLayout_tabGravity = 2;
    public static final int TabLayout_tabIconTint = 3;
    public static final int TabLayout_tabIconTintMode = 4;
    public static final int TabLayout_tabIndicator = 5;
    public static final int TabLayout_tabIndicatorAnimationDuration = 6;
    public static final int TabLayout_tabIndicatorAnimationMode = 7;
    public static final int TabLayout_tabIndicatorColor = 8;
    public static final int TabLayout_tabIndicatorFullWidth = 9;
    public static final int TabLayout_tabIndicatorGravity = 10;
    public static final int TabLayout_tabIndicatorHeight = 11;
    public static final int TabLayout_tabInlineLabel = 12;
    public static final int TabLayout_tabMaxWidth = 13;
    public static final int TabLayout_tabMinWidth = 14;
    public static final int TabLayout_tabMode = 15;
    public static final int TabLayout_tabPadding = 16;
    public static final int TabLayout_tabPaddingBottom = 17;
    public static final int TabLayout_tabPaddingEnd = 18;
    public static final int TabLayout_tabPaddingStart = 19;
    public static final int TabLayout_tabPaddingTop = 20;
    public static final int TabLayout_tabRippleColor = 21;
    public static final int TabLayout_tabSelectedTextColor = 22;
    public static final int TabLayout_tabTextAppearance = 23;
    public static final int TabLayout_tabTextColor = 24;
    public static final int TabLayout_tabUnboundedRipple = 25;
    /**
     * Sixteen ids. Constants name 0 to 10, 12 and 14; positions 11, 13 and 15 are unnamed. It
     * holds two font-family entries: android_fontFamily (10) selects 16843692 and fontFamily (12)
     * selects 2130969059.
     */
    public static final int[] TextAppearance = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130969059, 2130969068, 2130969557, 2130969606};
    public static final int TextAppearance_android_textSize = 0;
    public static final int TextAppearance_android_typeface = 1;
    public static final int TextAppearance_android_textStyle = 2;
    public static final int TextAppearance_android_textColor = 3;
    public static final int TextAppearance_android_textColorHint = 4;
    public static final int TextAppearance_android_textColorLink = 5;
    public static final int TextAppearance_android_shadowColor = 6;
    public static final int TextAppearance_android_shadowDx = 7;
    public static final int TextAppearance_android_shadowDy = 8;
    public static final int TextAppearance_android_shadowRadius = 9;
    public static final int TextAppearance_android_fontFamily = 10;
    /**
     * Skips 11, which holds 16844165 with no constant here.
     */
    public static final int TextAppearance_fontFamily = 12;
    public static final int TextAppearance_textAllCaps = 14;
    public static final int[] TextInputEditText = {2130969601};
    public static final int TextInputEditText_textInputLayoutFocusedRectEnabled = 0;
    /**
     * Sixty-five ids. Constants cover 0 to 54 and 57 to 64; 55 and 56 hold the two MaterialShape
     * ids without names. Trace: TextInputLayout_errorEnabled is 29, which selects 2130968989, and
     * android_textColorHint (1) selects 16842906, the id TextAppearance_android_textColorHint
     * reaches at 4.
     */
    public static final int[] TextInputLayout = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968717,
            2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726,
            2130968727, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968978, 2130968979,
            2130968980, 2130968981, 2130968982, 2130968983, 2130968988, 2130968989, 2130968991, 2130968992, 2130968993,
            2130968994, 2130968995, 2130969000, 2130969085, 2130969086, 2130969087, 2130969088, 2130969094, 2130969095,
            2130969096, 2130969097, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969394, 2130969395,
            2130969396, 2130969402, 2130969403, 2130969404, 2130969442, 2130969445, 2130969487, 2130969488, 2130969489,
            2130969490, 2130969491, 2130969516, 2130969517, 2130969518};
    public static final int TextInputLayout_android_enabled = 0;
    public static final int TextInputLayout_android_textColorHint = 1;
    public static final int TextInputLayout_android_maxWidth = 2;
    public static final int TextInputLayout_android_minWidth = 3;
    public static final int TextInputLayout_android_hint = 4;
    public static final int TextInputLayout_boxBackgroundColor = 5;
    public static final int TextInputLayout_boxBackgroundMode = 6;
    public static final int TextInputLayout_boxCollapsedPaddingTop = 7;
    public static final int TextInputLayout_boxCornerRadiusBottomEnd = 8;
    public static final int TextInputLayout_boxCornerRadiusBottomStart = 9;
    public static final int TextInputLayout_boxCornerRadiusTopEnd = 10;
    public static final int TextInputLayout_boxCornerRadiusTopStart = 11;
    public static final int TextInputLayout_boxStrokeColor = 12;
    public static final int TextInputLayout_boxStrokeErrorColor = 13;
    public static final int TextInputLayout_boxStrokeWidth = 14;
    public static final int TextInputLayout_boxStrokeWidthFocused = 15;
    public static final int TextInputLayout_counterEnabled = 16;
    public static final int TextInputLayout_counterMaxLength = 17;
    public static final int TextInputLayout_counterOverflowTextAppearance = 18;
    public static final int TextInputLayout_counterOverflowTextColor = 19;
    public static final int TextInputLayout_counterTextAppearance = 20;
    public static final int TextInputLayout_counterTextColor = 21;
    public static final int TextInputLayout_endIconCheckable = 22;
    public static final int TextInputLayout_endIconContentDescription = 23;
    public static final int TextInputLayout_endIconDrawable = 24;
    public static final int TextInputLayout_endIconMode = 25;
    public static final int TextInputLayout_endIconTint = 26;
    public static final int TextInputLayout_endIconTintMode = 27;
    public static final int TextInputLayout_errorContentDescription = 28;
    public static final int TextInputLayout_errorEnabled = 29;
    public static final int TextInputLayout_errorIconDrawable = 30;
    public static final int TextInputLayout_errorIconTint = 31;
    public static final int TextInputLayout_errorIconTintMode = 32;
    public static final int TextInputLayout_errorTextAppearance = 33;
    public static final int TextInputLayout_errorTextColor = 34;
    public static final int TextInputLayout_expandedHintEnabled = 35;
    public static final int TextInputLayout_helperText = 36;
    public static final int TextInputLayout_helperTextEnabled = 37;
    public static final int TextInputLayout_helperTextTextAppearance = 38;
    public static final int TextInputLayout_helperTextTextColor = 39;
    public static final int TextInputLayout_hintAnimationEnabled = 40;
    public static final int TextInputLayout_hintEnabled = 41;
    public static final int TextInputLayout_hintTextAppearance = 42;
    public static final int TextInputLayout_hintTextColor = 43;
    public static final int TextInputLayout_passwordToggleContentDescription = 44;
    public static final int TextInputLayout_passwordToggleDrawable = 45;
    public static final int TextInputLayout_passwordToggleEnabled = 46;
    public static final int TextInputLayout_passwordToggleTint = 47;
    public static final int TextInputLayout_passwordToggleTintMode = 48;
    public static final int TextInputLayout_placeholderText = 49;
    public static final int TextInputLayout_placeholderTextAppearance = 50;
    public static final int TextInputLayout_placeholderTextColor = 51;
    public static final int TextInputLayout_prefixText = 52;
    public static final int TextInputLayout_prefixTextAppearance = 53;
    public static final int TextInputLayout_prefixTextColor = 54;
    /**
     * Jumps from 54 to 57 because positions 55 and 56 are unnamed.
     */
    public static final int TextInputLayout_startIconCheckable = 57;
    public static final int TextInputLayout_startIconContentDescription = 58;
    public static final int TextInputLayout_startIconDrawable = 59;
    public static final int TextInputLayout_startIconTint = 60;
    public static final int TextInputLayout_startIconTintMode = 61;
    public static final int TextInputLayout_suffixText = 62;
    public static final int TextInputLayout_suffixTextAppearance = 63;
    public static final int TextInputLayout_suffixTextColor = 64;
    /**
     * Three ids, all named: 16842804 at 0, as in MaterialTextView, then two ids of its own.
     */
    public static final int[] ThemeEnforcement = {16842804, 2130968984, 2130968985};
    public static final int ThemeEnforcement_android_textAppearance = 0;
    public static final int ThemeEnforcement_enforceMaterialTheme = 1;
    public static final int ThemeEnforcement_enforceTextAppearance = 2;
    /**
     * Thirty ids with no constants. It holds 2130968875 to 2130968880 at positions 5 to 10, two
     * places later than ActionBar's 3 to 8.
     */
    public static final int[] Toolbar = {16842927, 16843072, 2130968735, 2130968815, 2130968816, 2130968875,
            2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130969256, 2130969257, 2130969306, 2130969315,
            2130969350, 2130969351, 2130969400, 2130969511, 2130969513, 2130969514, 2130969629, 2130969633, 2130969634,
            2130969635, 2130969636, 2130969637, 2130969638, 2130969640, 2130969641};
    public static final int[] Tooltip = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130968687};
    /**
     * Eleven ids equal to KeyAttribute positions 1 to 11, so a Transform position is one less than
     * the KeyAttribute one: Transform[0] = 16843552 = KeyAttribute[1].
     */
    public static final int[] Transform = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840};
    public static final int[] Transition = {16842960, 2130968677, 2130968869, 2130968870, 2130968967, 2130969170,
            2130969340, 2130969386, 2130969486, 2130969666, 2130969668};
    /**
     * Index 0, 2130968872, is also State[1].
     */
    public static final int[] Variant = {2130968872, 2130969419, 2130969420, 2130969421, 2130969422};
    public static final int[] View = {16842752, 16842970, 2130969371, 2130969374, 2130969609};
    /**
     * Same three ids as MaterialButton positions 0, 6 and 7, which MaterialButton names
     * android_background, backgroundTint and backgroundTintMode.
     */
    public static final int[] ViewBackgroundHelper = {16842964, 2130968687, 2130968688};
    public static final int[] ViewPager2 = {16842948};
    /**
     * Three ids with no constants; 16842994 at index 1 is also AlertDialog[0] and TabItem[1].
     */
    public static final int[] ViewStubCompat = {16842960, 16842994, 16842995};
}
