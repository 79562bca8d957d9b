package com.gartalix.resources.command;

import java.util.List;

/**
 * 一组指令, 转为 SQL 时用括号包裹.
 */
public interface ICommandStructure extends ICommand {

    /**
     * 返回的列表可修改, QueryFilterToSQL 会从中移除排序指令和空的子结构.
     */
    List<ICommand> getCommands();
}
