package com.torveria.torveria_teacher.Helper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.torveria.lzclib.Untils.MyCrashhandle;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.LunchActivity;

import java.util.List;

/**
 * 奔溃管理器的具体实现
 */
public class CrashHandle extends MyCrashhandle {
    /**
     * Relaunches the start page only when the app is in front. The process is killed in every
     * case.
     */
    @Override
    public void restartApp(Context mContext) {
        //应用在前台时重新进入启动页面
        if(checkFront(mContext)) {
            Intent i = new Intent(mContext, LunchActivity.class);
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK drops the
            // existing activity stack.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(i);
        }
        //结束异常进程
        Process.killProcess(Process.myPid());
    }

    public boolean checkFront(Context context){
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager==null){
            return false;
        }
        // Since API 21 this lists only the caller's own tasks. The first entry is treated as the
        // top task; with no task of the app's own there is none, and the app is not in front.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
        ComponentName componentName=runningTaskInfos.isEmpty() ? null : runningTaskInfos.get(0).topActivity;
        if (componentName==null){
            return false;
        }
        String topPackageName=componentName.getPackageName();
        return StringManagerUtil.equal(topPackageName,context.getPackageName());
    }
}
