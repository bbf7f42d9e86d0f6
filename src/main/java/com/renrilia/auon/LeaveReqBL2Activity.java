package com.renrilia.auon;

// Clients with leaveLogic 2 use the same leave request form as LeaveReqActivity.
public class LeaveReqBL2Activity extends LeaveReqActivity {
}
